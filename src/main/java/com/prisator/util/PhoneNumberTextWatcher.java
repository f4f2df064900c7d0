/*
 * Reformats an EditText's contents into a phone mask as the user types. It implements only
 * afterTextChanged, which pulls every digit out of the text and pours them into the pattern's '#'
 * slots, then restores the cursor. Because writing the result back fires the watcher again, a flag
 * blocks the nested call.
 */
package com.prisator.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * edittext может отображать разные форматы
 */

public class PhoneNumberTextWatcher implements TextWatcher {

  private EditText phoneEditText;
  private String pattern;
  /**
   * Set while applyPattern is rewriting the text; setText re-enters afterTextChanged, and without
   * this guard formatting would recurse.
   */
  private boolean isInEditTextChanged = false;

  public PhoneNumberTextWatcher(EditText phoneEditText, String pattern) {
    this.phoneEditText = phoneEditText;
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }

  /**
   * Reformats the current text right away so a new mask applies without waiting for the next
   * keystroke.
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
    applyPattern(phoneEditText.getText());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    applyPattern(s);
  }

  private void applyPattern(Editable s) {

    if (isInEditTextChanged) return;

    isInEditTextChanged = true;

    // The flag must be cleared before this early return, or every later edit would be ignored.
    if (TextUtils.isEmpty(s)) {
      isInEditTextChanged = false;
      return;
    }

    int selection = phoneEditText.getSelectionStart();
    boolean isSelectionAtEnd = selection == s.length();

    // Every digit in the text is collected in order, whatever separators or mask characters
    // surround it.
    LinkedList<Integer> numbers = new LinkedList<>();
    Pattern p = Pattern.compile("\\d");
    String source = s.toString();
    Matcher m = p.matcher(source);
    while (m.find()) {
      int number = Integer.parseInt(source.substring(m.start(), m.end()));
      numbers.add(number);
    }

    StringBuilder result = new StringBuilder();

    if (numbers.size() > 0) {
      // Each '#' takes the next digit and any other character is copied as is; the loop ends as
      // soon as the digits run out, so trailing literals are not added and surplus digits beyond
      // the '#' count are dropped. Example: pattern "###-##" with digits 123 gives "123", and with
      // digits 1234567 gives "123-45".
      for (int i = 0; i < pattern.length() && numbers.size() > 0; i++) {
        char c = pattern.charAt(i);
        if (c == '#') {
          result.append(numbers.pop());
        } else {
          result.append(c);
        }
      }
    }

    phoneEditText.setText(result.toString());

    // A cursor at the end stays at the end of the reformatted text, and any other position keeps
    // its old index, limited to the new text length.
    if (isSelectionAtEnd) {
      Selection.setSelection(phoneEditText.getText(), result.length());
    } else {
      Selection.setSelection(phoneEditText.getText(), Math.min(selection, result.length()));
    }

    isInEditTextChanged = false;
  }
}
