// Stand-in for the com.medio utility library's language list base, which no registry serves: the
// app's list fills langList; selectedItem is the chosen entry.
package com.medio.myutilities;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesBase {
	public final ArrayList<language> langList = new ArrayList<language>();
	public int selectedItem;

	public static class language {
		public int langListItemImage;
		public Locale langListLocale;

		public language(int image, Locale locale) {
			langListItemImage = image;
			langListLocale = locale;
		}
	}
}
