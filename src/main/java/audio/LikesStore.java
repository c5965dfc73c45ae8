/*
 * Persists a list of integer ids in the private "RSpreferences" store. It saves a count under
 * "Like_size" plus one entry per index, "Like_0" to "Like_{n-1}"; for example, [5, 9] is saved as
 * Like_size=2, Like_0=5, Like_1=9.
 */
package audio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public abstract class LikesStore
{
    public static ArrayList loadLikes(Context context)
    {
        ArrayList<Integer>likesIds = new ArrayList<>();

        final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
        likesIds.clear();
        int likeCount = preferences.getInt("Like_size", 0);
        for(int i=0; i<likeCount; ++i)
            likesIds.add(Integer.valueOf(preferences.getInt("Like_"+ i, 0)));

        return likesIds;
    }

    public static boolean saveLikes(Context context, ArrayList likesIds)
    {
        final SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Like_size", likesIds.size());
        for(int i=0; i<likesIds.size(); ++i)
        {
            // Entries beyond the new size left over from an earlier, longer save stay in storage
            // but are ignored, since loading reads only Like_size entries. Each element must be an
            // Integer, or the cast throws.
            editor.remove("Like_"+i);
            editor.putInt("Like_"+i, (Integer)likesIds.get(i));
        }

        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }
}
