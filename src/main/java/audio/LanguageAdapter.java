/*
 * Feeds a LanguageList to a list widget. The count and the items come from the list's langList,
 * not from the ArrayAdapter's own storage. Each row shows the entry's flag, the display name of
 * its locale, and a radio button that is checked only on the list's selectedItem. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrelio.rainsounds.R;
import com.medio.myutilities.LanguagesBase;

public class LanguageAdapter extends ArrayAdapter
{
    Context context;
    LanguageList languages;
    int layoutResId;

    public LanguageAdapter(Context context, int layoutResourceId, LanguageList languageList)
    {
        // The superclass is given no items, which is why getCount and getItem are overridden to
        // read from languages instead.
        super(context, layoutResourceId);
        layoutResId = layoutResourceId;
        this.context = context;
        languages = languageList;
    }

    @Override
    public LanguagesBase.language getItem(int position)
    {
        if(languages != null && position < languages.langList.size()) {
            return languages.langList.get(position);
        }
        // A null list or a position at or past the end yields null.
        return null;
    }

    @Override
    public int getCount()
    {
        if(languages != null) {
            return languages.langList.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout parameters are not resolved
            // against the list.
            row = inflater.inflate(layoutResId, null);

            holder = new ViewHolder();
            holder.icon = (ImageView)row.findViewById(R.id.Icon);
            holder.label = (TextView)row.findViewById(R.id.Label);
            holder.radio = (RadioButton)row.findViewById(R.id.radioButton_lang);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        if(position < languages.langList.size())
        {
            holder.icon.setImageResource(languages.langList.get(position).langListItemImage);
            // getDisplayLanguage names the language in the device's default locale; for example,
            // Locale("pl", "PL") shows as "Polish" on an English device.
            holder.label.setText(languages.langList.get(position).langListLocale.getDisplayLanguage());
            holder.radio.setChecked((languages.selectedItem == position));
        }

        return row;
    }

    static class ViewHolder
    {
        ImageView icon;
        TextView label;
        RadioButton radio;
    }
}
