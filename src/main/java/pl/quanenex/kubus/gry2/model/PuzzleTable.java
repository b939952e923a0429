/*
 * Single lazily created table for puzzles. It makes PuzzleModel rows, uses "puzzle" as its
 * database name, and copies JSON fields into rows column by column. Integer columns are parsed
 * with a fallback of 0, and all other columns are stored as strings.
 */
package pl.quanenex.kubus.gry2.model;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.extended_library.refresh.RefreshRow;

public class PuzzleTable extends KubusRefreshTable
{
	private static PuzzleTable instance = null;
	
	public static PuzzleTable getInstance()
	{
		if(instance == null)
		{
			 instance = new PuzzleTable();
		}		
		return instance;
	}
	
	@Override
	public DatabaseRow doMakeRow()
	{
		return new PuzzleModel();
	}

	@Override
	protected String setDatabaseName()
	{
		return "puzzle";
	}
	
	@Override
	public DatabaseRow translateJSONToDBRow(DatabaseRow raw_row,JSONObject json_object,DatabaseTable table) throws JSONException
	{
		for(DatabaseColumn column:table.getColumns())
		{
			// Columns missing from the JSON are left unset, except last_updated_time. That column
			// gets the current update time when saveUpdateTimeRowOnTableUpdate returns true.
			if(json_object.has(column.getName()))
			{
				if(column.getType().equals(DatabaseColumn.COLUMN_TYPE_INTEGER))
				{
					raw_row.setValue(column.getName(),tryParseInt(json_object.getString(column.getName())));
				}
				else
				{
					raw_row.setValue(column.getName(), json_object.getString(column.getName()));
				}
			}
			else
			{
				if (saveUpdateTimeRowOnTableUpdate() && column.getName().equals("last_updated_time"))
				{
					raw_row.setValue(column.getName(), RefreshRow.calculateActualUpdateTime());
				}
			}
		}
		return raw_row;
	}

	/**
	 * Unparsable text such as "12a" prints a stack trace and yields 0, so bad input never stops
	 * the row import.
	 */
	private int tryParseInt(String string)
	{
		int result = 0;
		try 
		{
			result = Integer.parseInt(string);
		} 
		catch(NumberFormatException e) 
		{
			e.printStackTrace();
		}
		return result;
	}
}
