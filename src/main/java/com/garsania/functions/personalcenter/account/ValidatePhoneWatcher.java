/*
 * Validates the phone field on every edit. It hides the phone status image when the field is
 * empty, and otherwise shows it enabled or disabled according to phonePattern. It colours the code
 * button to match. The image's enabled flag is what requestCode and confirmPhone read as a valid
 * number.
 */
package com.garsania.functions.personalcenter.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.garsania.R;

class ValidatePhoneWatcher implements TextWatcher {
  final ValidatePasswordActivity activity;

  ValidatePhoneWatcher(ValidatePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    String text = charSequence.toString();
    ImageView phoneImage = (ImageView) activity.findViewById(R.id.new_phone_image);
    // Only the exact empty string hides the image; text of spaces alone still shows it, disabled.
    if ("".equals(text)) {
      phoneImage.setVisibility(View.GONE);
    } else {
      phoneImage.setVisibility(View.VISIBLE);
      // String.matches must match the whole text, and the text is not trimmed here. "12345678901"
      // passes, while "1234567890" and " 12345678901" fail.
      boolean validate = text.matches(activity.phonePattern);
      if (validate) {
        phoneImage.setEnabled(true);
        activity.codeButton.setTextColor(activity.getResources().getColor(R.color.tab_label_def));
      } else {
        phoneImage.setEnabled(false);
        activity.codeButton.setTextColor(activity.getResources().getColor(R.color.app_text_def));
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {}
}
