/*
 * Drives a KeyboardView for plate entry. The constructor builds both keyboards and picks one from
 * the field's current length. Every edit picks again, so the province keyboard shows exactly when
 * the field is empty. showKeyboard also picks before showing, because the text may have changed
 * while the keyboard was hidden. Cancel only hides the keyboard, and shift swaps keyboards without
 * re-picking until the next edit.
 */
package com.sc.arguide.widget.carnuminput;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;

import com.sc.arguide.R;

/**
 * 车牌键盘：在页面的 keyboard_view 上显示省份简称键盘（第一位）或字母数字键盘（其余位），
 * 把按键写入车牌输入框
 */
public class KeyboardUtil {

    private final Activity activity;
    private final PasswordInputView editText;
    private final KeyboardView keyboardView;
    private final Keyboard provinceKeyboard;
    private final Keyboard letterNumberKeyboard;

    public KeyboardUtil(Activity activity, PasswordInputView editText) {
        this.activity = activity;
        this.editText = editText;
        provinceKeyboard = new Keyboard(activity, R.xml.keyboard_province);
        letterNumberKeyboard = new Keyboard(activity, R.xml.keyboard_letter_number);
        // The activity's layout must already contain keyboard_view; otherwise findViewById returns
        // null and the next line throws.
        keyboardView = activity.findViewById(R.id.keyboard_view);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // listener is a field initializer, so it is already assigned here even though it is
        // declared further down.
        keyboardView.setOnKeyboardActionListener(listener);
        chooseKeyboard();
    }

    /**
     * Keeps the system keyboard away from the plate field.
     */
    public void hideSoftInputMethod() {
        // The window flag keeps the system keyboard from opening with the window, and the field
        // flag keeps focus on the field from opening it later.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText.setShowSoftInputOnFocus(false);
    }

    public void showKeyboard() {
        chooseKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * The first character of a plate is a province, the others letters and digits.
     */
    private void chooseKeyboard() {
        keyboardView.setKeyboard(editText.getText().length() == 0 ? provinceKeyboard : letterNumberKeyboard);
    }

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable text = editText.getText();
            // Cancel leaves the text unchanged and skips the re-pick below.
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
                return;
            }
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // the switch key flips between the two keyboards
                keyboardView.setKeyboard(keyboardView.getKeyboard() == provinceKeyboard ? letterNumberKeyboard : provinceKeyboard);
                return;
            }
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete on an empty field changes nothing, but the re-pick still runs and keeps
                // the province keyboard.
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            } else {
                // the input filter drops a character past the plate's length
                text.append(String.valueOf((char) primaryCode));
            }
            // After the first character, the letters-and-digits keyboard replaces the provinces;
            // deleting back to empty brings the provinces back.
            chooseKeyboard();
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
