/*
 * Applies each key event from the security keyboard to the shared state of a
 * CBDefaultSecurityKeyboard: value holds the real input, either built here or read back from the
 * encryptor, and text holds what is displayed, with one "*" per character when masking is on. For
 * an EditText target the listener writes text into the view and value into the view's tag. For a
 * WebView target it forwards the event to keyboard.listener instead. After cancel, delete and
 * input, the top object from CBTopActivityManager is told about the change if it implements
 * CBSecurityKeyboardInputChangeListener. On done, the final value is stored in the tag.
 */
package com.lanvelix.cbframework.securitykeyboard.impl;

import android.webkit.WebView;
import android.widget.EditText;

import com.lanvelix.cbframework.common.util.CBStringUtil;
import com.lanvelix.cbframework.messagecenter.CBTopActivityManager;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardInputChangeListener;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardListener;

class DefaultKeyboardListener implements CBSecurityKeyboardListener {
    final CBDefaultSecurityKeyboard keyboard;

    DefaultKeyboardListener(CBDefaultSecurityKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onCancel() {
        // For an EditText, cancelling hides the keyboard and replaces the tag with an empty
        // string, so the value held there is dropped while the displayed text is left as it is.
        if (keyboard.targetView instanceof EditText) {
            keyboard.hide();
            keyboard.targetView.setTag("");
        } else if (keyboard.targetView instanceof WebView) {
            keyboard.listener.onCancel();
        }

        Object activity = CBTopActivityManager.getTopObject();
        if (activity instanceof CBSecurityKeyboardInputChangeListener) {
            ((CBSecurityKeyboardInputChangeListener) activity)
                    .onInputChange(keyboard.targetView);
        }
    }

    @Override
    public void onDelete() {
        // Nothing to delete when text is empty; returning here also keeps the substring below from
        // being called with an end index of -1.
        if (keyboard.text.length() <= 0) {
            return;
        }

        // The statistician is told about the delete before either buffer changes.
        keyboard.inputStatistician.delete();
        // With an encryptor, value is only available from the encryptor; text is trimmed
        // separately by one character either way, so a masked text stays masked.
        if (keyboard.encryptor != null) {
            keyboard.encryptor.delete();
            keyboard.value = keyboard.encryptor.getValue();
            keyboard.text = keyboard.text.substring(0,
                    keyboard.text.length() - 1);
        } else {
            // Without an encryptor both buffers are trimmed by one character; when masking is off
            // they hold the same string.
            keyboard.value = keyboard.value.substring(0,
                    keyboard.value.length() - 1);
            keyboard.text = keyboard.text.substring(0,
                    keyboard.text.length() - 1);
        }

        if (keyboard.targetView instanceof EditText) {
            EditText editText = (EditText) keyboard.targetView;
            // The view is only rewritten when it currently shows something, so an EditText already
            // emptied elsewhere is not refilled.
            if (editText.getText().toString().length() > 0) {
                editText.setText(keyboard.text);
                editText.setTag(keyboard.value);
                // Moves the caret to the end of the new text so the next key appends.
                editText.setSelection(keyboard.text.length());
            }
        } else if (keyboard.targetView instanceof WebView) {
            keyboard.listener.onDelete();
        }

        Object activity = CBTopActivityManager.getTopObject();
        if (activity instanceof CBSecurityKeyboardInputChangeListener) {
            ((CBSecurityKeyboardInputChangeListener) activity)
                    .onInputChange(keyboard.targetView);
        }
    }
    
    
    @Override
    public void onKeyboardPopup() {
    
    }

    @Override
    public void onDone() {
        if (keyboard.targetView instanceof EditText) {
            // The value is written to the tag before hiding, so it can be read from the EditText
            // once the keyboard is gone.
            keyboard.targetView.setTag(keyboard.value);
            keyboard.hide();
        } else if (keyboard.targetView instanceof WebView) {
            keyboard.listener.onDone();
        }
    }

    @Override
    public void onInput(char c) {
        // A maxLength of 0 or less means no limit; with maxLength 6 and text "******", a seventh
        // key is ignored before anything is recorded.
        if (keyboard.maxLength > 0
                && !CBStringUtil.isEmpty(keyboard.text)
                && keyboard.text.length() >= keyboard.maxLength) {
            return;
        }

        keyboard.inputStatistician.input(c);
        if (keyboard.encryptor != null) {
            keyboard.encryptor.input(c);
            keyboard.value = keyboard.encryptor.getValue();
            // With masking, text gains one "*" per key, so its length always equals the number of
            // characters typed.
            if (keyboard.maskEnabled) {
                keyboard.text += "*";
            } else {
                keyboard.text += c;
            }
        } else {
            keyboard.value += c;
            if (keyboard.maskEnabled) {
                keyboard.text += "*";
            } else {
                // Unmasked and without an encryptor, the displayed text is simply the raw value.
                keyboard.text = keyboard.value;
            }
        }

        if (keyboard.targetView instanceof EditText) {
            EditText editText = (EditText) keyboard.targetView;
            editText.setText(keyboard.text);
            editText.setTag(keyboard.value);
            // Keeps the caret after the last character once setText has replaced the content.
            editText.setSelection(keyboard.text.length());
        } else if (keyboard.targetView instanceof WebView) {
            keyboard.listener.onInput(c);
        }

        Object activity = CBTopActivityManager.getTopObject();
        if (activity instanceof CBSecurityKeyboardInputChangeListener) {
            ((CBSecurityKeyboardInputChangeListener) activity)
                    .onInputChange(keyboard.targetView);
        }
    }

}
