/*
 * Keeps a TextView's emoji handling in step with one enabled flag. When the flag is on, the
 * TextView's TransformationMethod is wrapped in EmojiTransformationMethod and one EmojiFilter is
 * appended to its input filters. When it is off, the wrapper is removed along with every
 * EmojiFilter. The constructor picks the backing helper: with expectInitializedEmoji true,
 * EnabledTextViewHelper acts directly. Otherwise DisabledTextViewHelper wraps one and passes calls
 * through only while EmojiCompat.i() is true.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import androidx.core.util.Preconditions;

public final class EmojiTransformationHelper {

    private final EmojiTextViewHelperBase helper;

    public EmojiTransformationHelper(TextView textView, boolean expectInitializedEmoji) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (!expectInitializedEmoji) {
            helper = new DisabledTextViewHelper(textView);
        } else {
            helper = new EnabledTextViewHelper(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] filters) {
        return helper.filterInputs(filters);
    }

    public boolean isEnabled() {
        return helper.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    public void setEmojiTransformation(boolean allowEmoji) {
        helper.setEmojiTransformation(allowEmoji);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }

    abstract static class EmojiTextViewHelperBase {

        abstract InputFilter[] filterInputs(InputFilter[] filters);

        public abstract boolean isEnabled();

        abstract void setEnabled(boolean enabled);

        abstract void setEmojiTransformation(boolean allowEmoji);

        abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);
    }

    /**
     * Works on the TextView directly; enabled starts true and is changed only by
     * setEmojiTransformation or setEnabledFlag.
     */
    private static class EnabledTextViewHelper extends EmojiTextViewHelperBase {
        private final TextView textView;
        /**
         * A single filter instance, so addEmojiFilter can find it by identity and avoid adding a
         * duplicate.
         */
        private final EmojiFilter emojiFilter;
        private boolean enabled;

        EnabledTextViewHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiFilter(textView);
        }

        /**
         * Returns the same array when this helper's filter is already present, otherwise a copy
         * one longer with the filter last; e.g. [a, b] becomes [a, b, emojiFilter]. An EmojiFilter
         * from another helper does not count as present.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            final int length = filters.length;
            for (int i = 0; i < length; i++) {
                InputFilter filter = filters[i];
                if (filter == emojiFilter) {
                    return filters;
                }
            }
            final InputFilter[] expandedInputFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, expandedInputFilters, 0, length);
            expandedInputFilters[length] = this.emojiFilter;
            return expandedInputFilters;
        }

        /**
         * Maps array positions to EmojiFilter instances of any origin, so removal also drops
         * filters added by other helpers.
         */
        private SparseArray findEmojiFilters(InputFilter[] filters) {
            SparseArray emojiFilters = new SparseArray(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof EmojiFilter) {
                    emojiFilters.put(i, filter);
                }
            }
            return emojiFilters;
        }

        /**
         * Copies the non-emoji filters, in order, into an array shortened by the match count; e.g.
         * [a, E, b, E] gives [a, b]. With no matches, the input array itself is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray emojiFilters = findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            final int length = filters.length;
            final InputFilter[] newInputFilters = new InputFilter[(filters.length - emojiFilters.size())];

            int newFilterIndex = 0;
            for (int i = 0; i < length; i++) {
                if (emojiFilters.indexOfKey(i) < 0) {
                    newInputFilters[newFilterIndex] = filters[i];
                    newFilterIndex++;
                }
            }
            return newInputFilters;
        }

        /**
         * Removes only one level of wrapping; anything else, including null, comes back as is.
         */
        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            TransformationMethod result = transformationMethod;
            if (result instanceof EmojiTransformationMethod) {
                result = ((EmojiTransformationMethod) transformationMethod).getDelegate();
            }
            return result;
        }

        private void applyFilters() {
            InputFilter[] f = textView.getFilters();
            f = filterInputs(f);
            textView.setFilters(f);
        }

        /**
         * Already-wrapped methods are returned as is, so wrapping never stacks, and password
         * transformations are never wrapped, so masked text skips emoji processing. Null is
         * wrapped too, since EmojiTransformationMethod handles a null delegate.
         */
        private TransformationMethod wrapTransformation(final TransformationMethod transformationMethod) {
            TransformationMethod resultMethod = transformationMethod;
            if (resultMethod instanceof EmojiTransformationMethod) {
                return resultMethod;
            } else {
                if (resultMethod instanceof PasswordTransformationMethod) {
                    return resultMethod;
                } else {
                    return new EmojiTransformationMethod(resultMethod);
                }
            }
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            InputFilter[] f = filters;
            if (!enabled) {
                f = removeEmojiFilters(f);
            } else {
                f = addEmojiFilter(f);
            }
            return f;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * false does nothing; true re-applies the wrapping that matches the current flag, without
         * changing the flag.
         */
        @Override
        void setEnabled(boolean enabled) {
            if (!enabled) {
                return;
            }
            applyTransformation();
        }

        /**
         * The flag is stored first because both applyTransformation and applyFilters read it
         * through the wrap and filter methods.
         */
        @Override
        void setEmojiTransformation(boolean allowEmoji) {
            this.enabled = allowEmoji;
            applyTransformation();
            applyFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            TransformationMethod result = transformationMethod;
            if (enabled) {
                result = wrapTransformation(result);
            } else {
                result = unwrapTransformation(result);
            }
            return result;
        }

        /**
         * Records the flag without touching the TextView; DisabledTextViewHelper uses this before
         * EmojiCompat.i() turns true, so a later wrap or filter call picks the flag up.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        void applyTransformation() {
            final TransformationMethod method = textView.getTransformationMethod();
            final TransformationMethod result = wrapTransformationMethod(method);
            textView.setTransformationMethod(result);
        }
    }

    /**
     * Helper class that delegates calls to {@link EnabledTextViewHelper} only when EmojiCompat
     * processing should be running. Based on the state of EmojiCompat, the calls are delegated or
     * simply no-op is executed.
     */
    private static class DisabledTextViewHelper extends EmojiTextViewHelperBase {
        private final EnabledTextViewHelper helper;

        DisabledTextViewHelper(TextView textView) {
            helper = new EnabledTextViewHelper(textView);
        }

        /**
         * @return {@code true} if emoji is not yet ready
         */
        private boolean isEmojiNotReady() {
            // Negates EmojiCompat.i(); every override below checks it on each call rather than
            // once, so behaviour follows its current value.
            return !EmojiCompat.i();
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            if (isEmojiNotReady()) {
                return filters;
            } else {
                return helper.filterInputs(filters);
            }
        }

        @Override
        public boolean isEnabled() {
            return helper.isEnabled();
        }

        @Override
        void setEnabled(boolean enabled) {
            if (isEmojiNotReady()) {
                return;
            }
            helper.setEnabled(enabled);
        }

        /**
         * While not ready, only the flag is stored and the TextView is left untouched; afterwards
         * the full update runs.
         */
        @Override
        void setEmojiTransformation(boolean allowEmoji) {
            if (isEmojiNotReady()) {
                helper.setEnabledFlag(allowEmoji);
            } else {
                helper.setEmojiTransformation(allowEmoji);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiNotReady()) {
                return transformationMethod;
            } else {
                return helper.wrapTransformationMethod(transformationMethod);
            }
        }
    }
}
