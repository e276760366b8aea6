/*
 * Loads up to four typefaces from the app's "fonts" asset folder once and keeps them in a
 * process-wide singleton. It applies them to TextViews or wraps text in a typeface span. A
 * Typeface style value (normal, bold, italic, bold-italic) picks the face, and any other value
 * falls back to the normal face. Views that receive a font are marked with a view tag, so later
 * default-font calls leave them alone unless the caller asks to override. The line spacing used by
 * applyDefaultFont is read from the theme when the singleton is built.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.selbero.azimov.Dimens;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.CustomTypefaceSpan;

import java.io.File;

public class CustomFontManager {

    /**
     * Stored as a view tag and compared by reference, so only this exact constant marks a view as
     * already styled.
     */
    private static final String CUSTOM_FONT_APPLIED = "CUSTOM_FONT_APPLIED";

    /**
     * Each face stays null when its file is not in the asset folder or loading fails, and callers
     * treat null as no custom font for that style.
     */
    public Typeface normalTypeface;
    public Typeface boldTypeface;
    public Typeface italicTypeface;
    public Typeface boldItalicTypeface;

    private static CustomFontManager instance;

    private final float lineSpacing;

    private CustomFontManager(Context context) {
        ThemeUtils.DimenBuilder dimenBuilder = ThemeUtils.DimenBuilder.from(context);
        dimenBuilder.resource(Dimens.lineSpacing);
        lineSpacing = dimenBuilder.asFloat();
        try {
            AssetManager assets = context.getAssets();
            if (assets != null) {
                // Only file names that exactly match one of the four cases are loaded; other files
                // in the folder are ignored.
                final String[] names = assets.list("fonts");
                if (names != null) {
                    for (String name : names) {
                        switch(name) {
                            case "normal.ttf":
                                normalTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "normal.ttf");
                                break;
                            case "bold.ttf":
                                boldTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bold.ttf");
                                break;
                            case "italic.ttf":
                                italicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "italic.ttf");
                                break;
                            case "bolditalic.ttf":
                                boldItalicTypeface = Typeface.createFromAsset(assets, "fonts" + File.separator + "bolditalic.ttf");
                                break;
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // An exception here keeps the faces loaded so far and leaves the rest null, while
            // construction still completes.
            LogUtil.logTaggedErrorWithThrowable("CustomFont", "CustomFont", exc);
        }
    }

    public static synchronized CustomFontManager getInstance(Context context) {

        if (instance == null) {
            // Built from the application context; the first caller decides the fonts and line
            // spacing seen by every later call.
            instance = new CustomFontManager(context.getApplicationContext());
        }

        return instance;
    }

    public SpannableStringBuilder styleText(CharSequence sequence, int textStyle) {
        final SpannableStringBuilder spannable = new SpannableStringBuilder(sequence);
        final Typeface typeface = getTypeface(textStyle);
        if (typeface != null) {
            // The span covers the whole text, and SPAN_EXCLUSIVE_INCLUSIVE makes text appended at
            // the end pick up the typeface; with no face the builder is returned as a plain copy.
            spannable.setSpan(
                    new CustomTypefaceSpan("", typeface),
                    0,
                    sequence.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannable;
    }

    public void applyDefaultFont(TextView textView) {

        if (textView != null && !textView.isInEditMode()) {
            // Skips views already tagged by applyFontStyle, so a style set earlier by an explicit
            // call is not replaced by the view's current style.
            if (textView.getTag(ResourceIds2.customFontTag) != CUSTOM_FONT_APPLIED) {
                Typeface typeface = textView.getTypeface();
                // The view's current style is kept: a bold TextView gets the bold custom face, and
                // one with no typeface is treated as normal.
                int style = (typeface != null)
                        ? typeface.getStyle()
                        : Typeface.NORMAL;

                applyFont(textView, style);
                // Line spacing and the subpixel flag are set whatever applyFont returns, even when
                // no custom face exists for the style.
                textView.setLineSpacing(lineSpacing, 1.0f);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    public boolean applyFont(TextView textView, int textStyle) {
        return applyFontStyle(textView, textStyle, false);
    }

    public boolean applyFontStyle(TextView textView, int textStyle, boolean overrideTag) {

        boolean applied = true;
        // overrideTag forces the swap on an already tagged view; a null view returns true without
        // doing anything.
        if (textView != null && (overrideTag || textView.getTag(ResourceIds2.customFontTag) != CUSTOM_FONT_APPLIED)) {
            switch (textStyle) {
                case Typeface.NORMAL:
                default:
                    if (normalTypeface != null) {
                        textView.setTypeface(normalTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                case Typeface.BOLD:
                    if (boldTypeface != null) {
                        textView.setTypeface(boldTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                case Typeface.ITALIC:
                    if (italicTypeface != null) {
                        textView.setTypeface(italicTypeface);
                    } else {
                        applied = false;
                    }
                    break;
                case Typeface.BOLD_ITALIC:
                    if (boldItalicTypeface != null) {
                        textView.setTypeface(boldItalicTypeface);
                    } else {
                        applied = false;
                    }
                    break;
            }
            // The tag is set only on success, so a view whose style had no face can still be
            // styled by a later call.
            if (applied) {
                textView.setTag(ResourceIds2.customFontTag, CUSTOM_FONT_APPLIED);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }

        return applied;
    }

    public Typeface getTypeface(int typeface) {
        switch (typeface) {
            case Typeface.NORMAL:
                return normalTypeface;
            case Typeface.BOLD:
                return boldTypeface;
            case Typeface.ITALIC:
                return italicTypeface;
            case Typeface.BOLD_ITALIC:
                return boldItalicTypeface;
            default:
                return normalTypeface;
        }
    }

}
