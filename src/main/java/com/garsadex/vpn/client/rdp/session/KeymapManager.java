/*
 * Keeps one process-wide lookup from key codes to scan codes, plus a fixed set of punctuation
 * characters typed with shift. The first getInstance call builds the instance, which reads the raw
 * keymap resource into scanCodeMap and fills specialCharMap. getScanCode and isSpecialChar only
 * read these maps.
 */
package com.garsadex.vpn.client.rdp.session;

import android.content.Context;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class KeymapManager
{
	private static KeymapManager instance = null;
	private Map<Integer, Integer>	scanCodeMap = null;
	/**
	 * Only the keys matter here, since isSpecialChar tests membership and never reads the Boolean
	 * values.
	 */
	HashMap<Character, Boolean>		specialCharMap = new HashMap<Character, Boolean>();
	
	private KeymapManager(Context context)
	{
		scanCodeMap = new HashMap<Integer, Integer>();
		this.loadKeymap(context, R.raw.keymap);
		initSpecialChars();
	}
	
	public static KeymapManager getInstance(Context context)
	{
		// Locking on the class object stops two first callers from building two instances, and any
		// Context passed in later calls is ignored.
		synchronized (KeymapManager.class)
		{
			if( null==instance)
			{
				instance = new KeymapManager(context);
			}
		}
		return instance;
	}
	
	public int getScanCode(int keyCode)
	{
		int scanCode = 0;
		
		// A non-positive or unmapped code yields 0 and a debug log, and callers treat 0 as meaning
		// no mapping.
		if( keyCode>0 && scanCodeMap.containsKey(keyCode))
		{
			scanCode = scanCodeMap.get(keyCode).intValue();
		}
		else
		{
			Log.logDebug("Keymap", "keyCode<"+keyCode+"> can't map to scanCode!");
		}

		return scanCode;
	}
	
	public boolean isSpecialChar(char c)
	{
		return ( specialCharMap.containsKey(c));
	}
	
	private void initSpecialChars()
	{
		specialCharMap.put('~', true);
		specialCharMap.put('!', true);
		specialCharMap.put('@', true);
		specialCharMap.put('#', true);
		specialCharMap.put('$', true);
		specialCharMap.put('%', true);
		specialCharMap.put('^', true);
		specialCharMap.put('&', true);
		specialCharMap.put('_', true);
		specialCharMap.put('+', true);
		specialCharMap.put('(', true);
		specialCharMap.put(')', true);
		specialCharMap.put('{', true);
		specialCharMap.put('}', true);
		specialCharMap.put('"', true);
		specialCharMap.put(':', true);
		specialCharMap.put('|', true);
		specialCharMap.put('?', true);
		specialCharMap.put('<', true);
		specialCharMap.put('>', true);	
	}
	
	public void loadKeymap(Context context, int Id)
	{
		InputStream is = context.getResources().openRawResource(Id);
		if( null != is)
		{
			DataInputStream dis = null;
			try
			{
				dis = new DataInputStream(is);
				// Reading continues until the stream reports no available bytes. A malformed
				// number jumps to the catch, so the lines after it are skipped while entries
				// already loaded stay in the map.
				while( dis.available() != 0)
				{
					String line = dis.readLine();
					
					 if( line != null && line.length() > 0 && line.charAt(0) != '#')
					 {
						 String[] strs = line.split(" ");
						 if( strs.length >= 3)
						 {
							 // Field 1 is read as a decimal key, and field 2 is read as hex after
							 // its first two characters are dropped. For example, the line "x 65
							 // 0x1E" maps 65 to 30.
							 scanCodeMap.put(Integer.parseInt(strs[1]), 
									 		Integer.parseInt(strs[2].substring(2), 16));
						 }
					 }
				}
				dis.close();
			}
			catch (Exception e1)
			{
				Log.logWarn("Keymap", "read file error, "+e1.getMessage());
			}
			finally
			{
				try
				{
					if( dis != null)
					{
						dis.close();
					}
					if( is != null)
					{
						is.close();
					}
				}
				catch (IOException e2)
				{
					Log.logWarn("Keymap", e2.getMessage());
				}
			}
		}
		else
		{
			Log.logWarn("Keymap", "do not find the keymap file!");
		}
	}
}
