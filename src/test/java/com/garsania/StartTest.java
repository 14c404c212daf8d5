/*
 * Covers the app's first screen and its storage setup: launching must land on MainActivity with
 * category one's first articles listed, and StorageDirs.makeDir must leave the directory it
 * creates unwritable for other users.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.functions.MainActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.StorageDirs;
import com.garsania.widgets.PullDownListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherHandsOverToNewsTabWithFirstArticlesOfCategoryOne() throws Exception {
		// A zero expiry makes the launch run signed out.
		UserInfo.TokenInfo.setExpiresTime(0L);
		Activity main = AppStart.launch();
		assertTrue(main instanceof MainActivity);
		ListView list = ((PullDownListView) main.findViewById(R.id.pulldownlistview)).listView;
		assertTrue(AppStart.waitFor(() -> list.getChildCount() > 2, 10000));
		// Child 0 is the list header, so the first article title sits in child 1.
		assertEquals("学校举办春季运动会", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void appDirectoriesAreMadeNotWritableByOthers() throws Exception {
		File dir = new File(Files.createTempDirectory("garsania").toFile(), StorageDirs.downloadDirName);
		assertTrue(StorageDirs.makeDir(dir.getPath()));
		// Waits a second before reading permissions, in case makeDir applies them after it
		// returns.
		Thread.sleep(1000);
		assertFalse(Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}
}
