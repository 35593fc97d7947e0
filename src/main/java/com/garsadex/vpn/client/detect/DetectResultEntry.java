/*
 * One line of a result group, in one of four shapes chosen by the constructor: plain text, a
 * yes-or-no status with an icon, a key with a value, or a list of connection rows. For the first
 * three, applyType derives the icon and colour resources from the type and the level ordinal, so
 * the tables here are indexed in DetectLevel order.
 */
package com.garsadex.vpn.client.detect;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

/**
 * ClassName:DetectResultEntry (每一项测试结果)<br/>
 */
public class DetectResultEntry
{
	/**
	 * Indexed by level ordinal, with five entries for ordinals 0 to 4; ordinals 0 and 1 share the
	 * ok icon.
	 */
	public static final int	ICON_RES[]	= {R.drawable.detect_result_icon_ok, R.drawable.detect_result_icon_ok,
			R.drawable.detect_result_icon_notify, R.drawable.detect_result_icon_warn,
			R.drawable.detect_result_icon_failed};

	public			static final int COLOR_RES[] = {
			R.color.gray_text,
			R.color.gray_text,
			R.color.notify_text,
			R.color.warn_text,
			R.color.red_text
	};

	/**
	 * Type 2 always uses this colour, so its level only selects the icon.
	 */
	public static final int DEFAULT_COLOR = COLOR_RES[0];

	// 级别
	private DetectLevel	level		= DetectLevel.LEVEL_NORMAL;
	// 文本
	private String		text		= "";
	// icon资源ID
	private int			iconRes		= 0;
	// 颜色资源ID
	private int			colorRes	= 0;
	// 类型：1-普通文本，2-带icon的连接状态，3-"Key: Value"，4-网络连接状态列表
	private int			type		= 1;
	private String		value;
	private List<DetectResultItem> children;

	/**
	 * 展示一个普通文本
	 */
	public DetectResultEntry(String text, DetectLevel level)
	{
		type = 1;
		this.level = level;
		this.text = text;
		this.value = null;
		applyType();
	}

	/**
	 * 展示一个带图标的连接状态
	 */
	public DetectResultEntry(String text, boolean value, DetectLevel level)
	{
		type = 2;
		this.level = level;
		this.text = text;
		// The boolean is stored as the text returned by DetectUtils.yesOrNo.
		this.value = DetectUtils.yesOrNo(value);
		applyType();
	}

	/**
	 * 展示一个"Key: Value"
	 */
	public DetectResultEntry(String text, String value, DetectLevel level)
	{
		type = 3;
		this.level = level;
		this.text = text;
		// A null value is shown as the literal text "null".
		this.value = (value == null ? "null" : value);
		applyType();
	}

	/**
	 * 展示网络与服务器连接测试结果
	 */
	public DetectResultEntry(List<DetectResultItem> items)
	{
		// applyType is not called here, so level stays LEVEL_NORMAL, text stays empty and both
		// resource ids stay 0.
		type = 4;
		this.children = items;
	}

	private void applyType()
	{
		switch (type)
		{
			case 2:
				// For example, level ordinal 3 picks detect_result_icon_warn while the text stays
				// gray_text.
				iconRes = ICON_RES[level.ordinal()];
				colorRes = DEFAULT_COLOR;
				break;
			case 3:
				iconRes = 0;
				colorRes = COLOR_RES[level.ordinal()];
				break;
			case 1:
				iconRes = 0;
				colorRes = COLOR_RES[level.ordinal()];
				break;
			case 4:
				iconRes = 0;
				colorRes = 0;
				break;
			default:
				break;
		}
	}

	public DetectLevel getLevel()
	{
		return level;
	}

	public String getValue()
	{
		return value;
	}

	public int getIconRes()
	{
		return iconRes;
	}

	public String getText()
	{
		return text;
	}

	public int getColorRes()
	{
		return colorRes;
	}

	public int getType()
	{
		return type;
	}

	public List<DetectResultItem> getChildren()
	{
		return children;
	}
}
