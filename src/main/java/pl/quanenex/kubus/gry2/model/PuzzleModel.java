/*
 * Row model for one puzzle. It declares six columns, reads them back through typed getters, and
 * builds image file names and download URLs from string resources and the device's puzzle
 * resolution. Width and height are kept as text and parsed on each read. getApiRowUrl returns
 * null, so the inherited per-row refresh returns false without fetching.
 */
package pl.quanenex.kubus.gry2.model;

import android.content.Context;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.android.model.RowData;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.AddOns;

public class PuzzleModel extends KubusRefreshRow{
	public static RowData id = new RowData("id",DatabaseColumn.COLUMN_TYPE_INTEGER,true);
	public static RowData name = new RowData("name");
	public static RowData width = new RowData("width");
	public static RowData height = new RowData("height");
	public static RowData thumbImageName = new RowData("thumb_media_name");
	public static RowData imageName = new RowData("media_name");
	 
	public int getId()
	{
		return (Integer) getValue(id);
	}
	
	public String getName()
	{
		return (String) getValue(name);
	}
	
	public int getWidth()
	{
		// A null or non-numeric stored value makes Integer.parseInt throw NumberFormatException.
		String w = (String) getValue(width);
		return Integer.parseInt(w);
	}
	
	public int getHeight()
	{
		String h = (String) getValue(height);
		return Integer.parseInt(h);
	}
	
	public String getThumbImageName()
	{
		return (String)getValue(thumbImageName);
	}
	
	public String getImageName()
	{
		return (String) getValue(imageName);
	}
	
	public String getPuzzleImageName(int puzzleNumber)
	{
		// The name is split on literal dots and only the first two parts are used. With puzzle 3,
		// "cat.png" gives "cat_3.png" and "a.b.png" gives "a_3.b". A name without a dot throws
		// ArrayIndexOutOfBoundsException.
		String [] name_parts = getImageName().split("\\.");
		return name_parts[0] + "_" + puzzleNumber + "." + name_parts[1];
	}
	
	@Override
	public String getApiRowUrl(Context context, int partialProggres)
	{
		return null;
	}

	@Override
	public RowData[] getColumnList()
	{
		RowData[] columnList = {id,name,width,height,thumbImageName,imageName};
		return columnList;
	}

	@Override
	public DatabaseTable getTable()
	{
		return PuzzleTable.getInstance();
	}
	
	public String getThumbUrl(Context context)
	{
		return context.getString(R.string.thumb_url) + getThumbImageName();
	}
	
	public String getImageUrl(Context context)
	{
		// Full images sit under a resolution folder; thumbnail URLs have none.
		return context.getString(R.string.image_url) + AddOns.getPuzzleResolutionString(context)+ "/" + getImageName();
	}
}
