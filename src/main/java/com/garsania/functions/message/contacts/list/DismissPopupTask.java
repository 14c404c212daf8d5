/*
 * Closes the blade view's popup when run, and does nothing if no popup is set.
 */
package com.garsania.functions.message.contacts.list;

class DismissPopupTask implements Runnable {
    final BladeView bladeView;

    DismissPopupTask(BladeView view) {
        bladeView = view;
    }

    @Override
    public void run() {
        if (bladeView.popupWindow != null) {
            bladeView.popupWindow.dismiss();
        }
    }
}
