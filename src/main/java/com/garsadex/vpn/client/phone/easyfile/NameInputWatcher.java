/*
 * Filters the text typed into an EditText of a file activity. After each change, afterTextChanged
 * removes every entry of EasyFileUtils.ILLEGAL_NAME_CHARS unless the field is the activity's
 * search box. It also shortens text longer than 255 bytes and writes the result back only if it
 * changed. For the search box only, onTextChanged shows the clear view while there is text and
 * hides it when the field is empty.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

public class NameInputWatcher implements TextWatcher
{
    /**
     * <p>当前EsBaseFileActivity activity.</p> 
     */
    final EsBaseFileActivity activity;
    
    /** <p>当前EditText editText.</p>.  */
    private EditText editText;

    /**
     * Strip unsafe chars.
     * @param name the name to clean
     * @return the string
     */
    private String stripUnsafeChars(String name)
    {
        String str = name;
        // Each listed entry is removed in turn, and every occurrence is cut out by rebuilding the
        // string around the match.
        for (int i = 0; i < EasyFileUtils.ILLEGAL_NAME_CHARS.length; i++)
        {
            int j = str.indexOf(EasyFileUtils.ILLEGAL_NAME_CHARS[i]);
            while (j >= 0)
            {
                if (j == 0)
                {
                    str = str.substring(j + 1);
                }
                else
                {
                    str = str.substring(0, j) + str.substring(j + 1);
                }
                // The search resumes at the same index j because the next character has shifted
                // into it. With a one-character entry x, "axxb" becomes "axb" at j=1, and the next
                // search from 1 finds x again, giving "ab".
                j = str.indexOf(EasyFileUtils.ILLEGAL_NAME_CHARS[i], j);
            }
        }

        return str;
    }

    /**
     * Instantiates a new name input watcher.
     * 构造NameInputWatcher类的新实例
     * @param activity the activity
     * @param editText the edit text
     */
    public NameInputWatcher(EsBaseFileActivity activity, EditText editText)
    {
        this.activity = activity;    
        this.editText = editText;
    }

    /**
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public void afterTextChanged(Editable s)
    {
        if (s != null)
        {
            String text = s.toString();
            String filtered = text;
            if (editText != activity.searchKeyEdit)
            {
                filtered = stripUnsafeChars(filtered);
            }

            // The limit counts the bytes of the default charset, not characters, so multi-byte
            // text is cut after fewer characters; truncateToBytes is asked for 254.
            if (filtered != null && filtered.getBytes().length > 255)
            {
                filtered = EasyFileUtils.truncateToBytes(filtered, 254);
            }
            // setText fires this watcher again, so writing back only on a real change lets the
            // second pass find nothing to change and stop.
            if (!filtered.equals(text))
            {
                editText.setText(filtered);
                // Places the cursor after the last character of the replaced text.
                editText.setSelection(filtered.length());
            }

        }
    }

    /**
     * (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    /**
     * (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void onTextChanged(CharSequence s, int start, int before,
            int count)
    {
        // Only the search box toggles searchCleanView, and a null view is skipped in both
        // branches.
        if (editText == activity.searchKeyEdit && s != null)
        {        	
        	String str = s.toString();

        	if (str.equals(""))
        	{
        		if (activity.searchCleanView != null)
        		{
            		activity.searchCleanView.setVisibility(View.GONE);   			
        		}
        	}
        	else
        	{
        		if (activity.searchCleanView != null)
        		{
            		activity.searchCleanView.setVisibility(View.VISIBLE); 
        		}
        	}
        }
    }

}
