/*
 * TransformationMethod wrapper that applies the wrapped method first, when there is one, and then
 * runs the result through EmojiCompat.process once emoji data has loaded. Focus changes go
 * straight to the wrapped method.
 */
package emoji.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {

    private final TransformationMethod delegate;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    /**
     * @return The transformation method this class is wrapping.
     */
    public TransformationMethod getDelegate() {
        return this.delegate;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Layout preview gets the raw source, skipping both the delegate and EmojiCompat.
        if (view.isInEditMode()) {
            return source;
        }

        // Starts from the source, so with a null delegate the untransformed text is what gets
        // emoji processing.
        CharSequence transform = source;
        final TransformationMethod method = delegate;
        if (method != null) {
            transform = method.getTransformation(source, view);
        }

        // load state 1: emoji data loaded successfully
        if (transform != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(transform);
        }
        // Before loading succeeds, or when the delegate returns null, the delegate's output is
        // returned unprocessed.
        return transform;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        final TransformationMethod method = delegate;
        if (method != null) {
            method.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
