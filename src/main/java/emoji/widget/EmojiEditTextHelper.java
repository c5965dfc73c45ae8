package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

/**
 * Thin facade: every public call goes to the one helper built in the constructor.
 */
public final class EmojiEditTextHelper {

    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;

    private final EmojiEditTextHelperBase helper;

    /**
     * Constructs a helper for the provided EditText.
     *
     * @param editText cannot be {@code null}
     */
    public EmojiEditTextHelper(EditText editText,
            boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(editText, "editText cannot be null");

        helper = new EmojiEditTextHelperImpl(editText, expectInitializedEmojiCompat);
    }

    /**
     * Returns a {@link KeyListener} that wraps the parameter object.
     * {@code keyListener} does not wrap if it is null, already wrapped, or the given key listener
     * is an instance of {@link android.text.method.NumberKeyListener}
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return helper.wrapKeyListener(keyListener);
    }

    /**
     * Wraps the given {@link InputConnection} for emoji handling; a {@code null} connection
     * gives {@code null}.
     */
    public InputConnection onCreateInputConnection(InputConnection inputConnection,
            EditorInfo outAttrs) {
        // A null connection returns null here, so the helper never wraps a null connection.
        if (inputConnection == null) {
            return null;
        }
        return helper.onCreateInputConnection(inputConnection, outAttrs);
    }

    /**
     * Enables or disables emoji processing of the text watcher.
     */
    public void setEnabled(boolean isEnabled) {
        helper.setEnabled(isEnabled);
    }

    private static class EmojiEditTextHelperImpl extends EmojiEditTextHelperBase {
        private final EditText editText;
        private final EmojiWatcher watcher;

        EmojiEditTextHelperImpl(EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            watcher = new EmojiWatcher(editText, expectInitializedEmoji);
            // Each helper registers its own watcher, so a second helper on the same EditText adds
            // a second watcher.
            this.editText.addTextChangedListener(watcher);
            // From here on, editables for this EditText come from the emoji factory.
            this.editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // An already wrapped listener comes back unchanged, so repeated calls never nest
            // wrappers.
            if (keyListener instanceof EmojiKeyWrapper) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            } else {
                return new EmojiKeyWrapper(keyListener);
            }
        }

        @Override
        InputConnection onCreateInputConnection(InputConnection inputConnection,
                EditorInfo outAttrs) {
            // An existing wrapper is returned unchanged, so a connection is wrapped at most once.
            if (inputConnection instanceof EmojiConnectionWrapper) {
                return inputConnection;
            } else {
                return new EmojiConnectionWrapper(editText, inputConnection, outAttrs);
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            watcher.setEnabled(enabled);
        }
    }

    abstract static class EmojiEditTextHelperBase {

        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs);

        abstract void setEnabled(boolean shouldBeEnabled);
    }
}
