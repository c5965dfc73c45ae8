/*
 * Reads integer ids from the resourceids array resource into a list once, in the constructor,
 * stopping at the first -1 entry; getId and size then read only that list. With a null context or
 * a missing array the list stays empty.
 */
package app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.ralrelio.rainsounds.R;
import com.medio.catchexception.CatchException;

import java.util.ArrayList;

public class ResourceIdList
{
	Context context = null;
	TypedArray typedArray = null;
	private ArrayList ids = new ArrayList();

	public ResourceIdList(Context ctx)
	{
		context = ctx;
		if(context != null)
		{
			try
			{
				typedArray = context.getResources().obtainTypedArray(R.array.resourceids);
				ids.clear();
				// the list ends at the first -1 entry
				for(int i = 0; i < typedArray.length(); i++)
				{
					int id = typedArray.getInteger(i, -1);
					if(id == -1)
					{
						break;
					}
					ids.add(id);
				}
				typedArray.recycle();
			}
			catch(Resources.NotFoundException e)
			{
				CatchException.logException(e);
			}
		}
	}

	public int getId(int index)
	{
		// Unboxes the stored Integer; an index outside 0..size()-1 throws.
		return (Integer)ids.get(index);
	}

	public int size()
	{
		return ids.size();
	}
}
