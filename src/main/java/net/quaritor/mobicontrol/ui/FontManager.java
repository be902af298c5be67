/*
 * Applies asset fonts to TextViews by walking a view tree and reading a font name from each
 * TextView's String tag. The tag is parsed as the body of a JSON object. When it has the
 * "typeface" key, the named font is loaded from assets as name plus ".ttf" and cached by name, so
 * each file is loaded once per singleton instance.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FontManager {

    public static final String TYPEFACE = "typeface";
    private final Map<String, Typeface> typefaces;
    private final Context context;

    @Inject
    public FontManager(Context context) {
        this.context = context;
        typefaces = new HashMap<String, Typeface>();
    }

    /**
     * Cache entries are never removed, so every font name seen stays loaded for the manager's
     * lifetime.
     */
    private Typeface getTypeface(String fontName) {
        final Typeface typeface;
        if (typefaces.containsKey(fontName)) {
            typeface = typefaces.get(fontName);
        } else {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName + ".ttf");
            typefaces.put(fontName, typeface);
        }

        return typeface;
    }

    public void applyCustomFonts(View view) {

        // Only the children of a ViewGroup are examined; a group's own tag is never read.
        if (view instanceof ViewGroup) {
            final ViewGroup vGroup = (ViewGroup) view;
            final int len = vGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                applyCustomFonts(vGroup.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getTag() instanceof String) {
            final String json = view.getTag().toString();
            try {
                // Braces are added around the tag, so a tag "typeface":"myfont" loads
                // assets/myfont.ttf. A tag that is not a valid JSON fragment falls into the empty
                // catch, and the view keeps its current font.
                final JSONObject object = new JSONObject("{" + json + "}");
                if (object.has(TYPEFACE)) {
                    final Typeface tf = getTypeface(object.getString(TYPEFACE));
                    final TextView tView = (TextView) view;
                    tView.setTypeface(tf);
                }
            } catch (JSONException e) {
            }
        }
    }
}
