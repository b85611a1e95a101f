/*
 * Maps a color index to Android resource IDs and to a text color. Indices 0 to 19 select a
 * left-aligned plan text view layout, a centered plan text view layout, a color resource and a
 * drawable, each with its own fallback for any other index. A caller wanting a consistent look
 * should pass the same index to every method, so the layout, color and drawable all come from one
 * palette slot. getTextColor differs from the other four: it returns ready ARGB constants rather
 * than resource IDs, chosen by whether the index is in a fixed set.
 */
package jp.melvono.hiron.StampCalendar;

import android.graphics.Color;

public class ColorResource
{
	/**
	 * Returns the layout whose numeric suffix equals color when color is 0 to 19. For example, 7
	 * gives widget_plan_textview7, while -1 or 20 give the unsuffixed widget_plan_textview. Adding
	 * a palette slot means adding a case here and in each of the three sibling switches.
	 */
	public static int getPlanLeftLayout(int color)
	{
		int layout;

		switch(color){
		  case 0:
		      layout = R.layout.widget_plan_textview0;
		      break;
		  case 1:
		      layout = R.layout.widget_plan_textview1;
		      break;
		  case 2:
		      layout = R.layout.widget_plan_textview2;
		      break;
		  case 3:
		      layout = R.layout.widget_plan_textview3;
		      break;
		  case 4:
		      layout = R.layout.widget_plan_textview4;
		      break;
		  case 5:
		      layout = R.layout.widget_plan_textview5;
		      break;
		  case 6:
		      layout = R.layout.widget_plan_textview6;
		      break;
		  case 7:
		      layout = R.layout.widget_plan_textview7;
		      break;
		  case 8:
		      layout = R.layout.widget_plan_textview8;
		      break;
		  case 9:
		      layout = R.layout.widget_plan_textview9;
		      break;
		  case 10:
		      layout = R.layout.widget_plan_textview10;
		      break;
		  case 11:
		      layout = R.layout.widget_plan_textview11;
		      break;
		  case 12:
		      layout = R.layout.widget_plan_textview12;
		      break;
		  case 13:
		      layout = R.layout.widget_plan_textview13;
		      break;
		  case 14:
		      layout = R.layout.widget_plan_textview14;
		      break;
		  case 15:
		      layout = R.layout.widget_plan_textview15;
		      break;
		  case 16:
		      layout = R.layout.widget_plan_textview16;
		      break;
		  case 17:
		      layout = R.layout.widget_plan_textview17;
		      break;
		  case 18:
		      layout = R.layout.widget_plan_textview18;
		      break;
		  case 19:
		      layout = R.layout.widget_plan_textview19;
		      break;
		  // Catches negative values and anything above 19, so callers always get a valid layout
		  // ID.
		  default:
		      layout = R.layout.widget_plan_textview;
		      break;
		}

		return layout;
	}

	/**
	 * Same scheme as getPlanLeftLayout, using the centered layouts. For example, 12 gives
	 * widget_plan_textview_center12, and any index outside 0 to 19 gives
	 * widget_plan_textview_center.
	 */
	public static int getPlanCenterLayout(int color)
	{
		int layout;

		switch(color){
		  case 0:
		      layout = R.layout.widget_plan_textview_center0;
		      break;
		  case 1:
		      layout = R.layout.widget_plan_textview_center1;
		      break;
		  case 2:
		      layout = R.layout.widget_plan_textview_center2;
		      break;
		  case 3:
		      layout = R.layout.widget_plan_textview_center3;
		      break;
		  case 4:
		      layout = R.layout.widget_plan_textview_center4;
		      break;
		  case 5:
		      layout = R.layout.widget_plan_textview_center5;
		      break;
		  case 6:
		      layout = R.layout.widget_plan_textview_center6;
		      break;
		  case 7:
		      layout = R.layout.widget_plan_textview_center7;
		      break;
		  case 8:
		      layout = R.layout.widget_plan_textview_center8;
		      break;
		  case 9:
		      layout = R.layout.widget_plan_textview_center9;
		      break;
		  case 10:
		      layout = R.layout.widget_plan_textview_center10;
		      break;
		  case 11:
		      layout = R.layout.widget_plan_textview_center11;
		      break;
		  case 12:
		      layout = R.layout.widget_plan_textview_center12;
		      break;
		  case 13:
		      layout = R.layout.widget_plan_textview_center13;
		      break;
		  case 14:
		      layout = R.layout.widget_plan_textview_center14;
		      break;
		  case 15:
		      layout = R.layout.widget_plan_textview_center15;
		      break;
		  case 16:
		      layout = R.layout.widget_plan_textview_center16;
		      break;
		  case 17:
		      layout = R.layout.widget_plan_textview_center17;
		      break;
		  case 18:
		      layout = R.layout.widget_plan_textview_center18;
		      break;
		  case 19:
		      layout = R.layout.widget_plan_textview_center19;
		      break;
		  default:
		      layout = R.layout.widget_plan_textview_center;
		      break;
		}

		return layout;
	}

	/**
	 * The result is a color resource ID, not an ARGB value, so it has to be resolved through the
	 * app's resources before use as a color. For example, 5 returns R.color.color5, and an
	 * out-of-range index returns R.color.black.
	 */
	public static int getColor(int color)
	{
	    int c;
	    switch(color){
	    case 0:
	    	c = R.color.color0;
	    	break;
	    case 1:
	    	c = R.color.color1;
	    	break;
	    case 2:
	    	c = R.color.color2;
	    	break;
	    case 3:
	    	c = R.color.color3;
	    	break;
	    case 4:
	    	c = R.color.color4;
	    	break;
	    case 5:
	    	c = R.color.color5;
	    	break;
	    case 6:
	    	c = R.color.color6;
	    	break;
	    case 7:
	    	c = R.color.color7;
	    	break;
	    case 8:
	    	c = R.color.color8;
	    	break;
	    case 9:
	    	c = R.color.color9;
	    	break;
	    case 10:
	    	c = R.color.color10;
	    	break;
	    case 11:
	    	c = R.color.color11;
	    	break;
	    case 12:
	    	c = R.color.color12;
	    	break;
	    case 13:
	    	c = R.color.color13;
	    	break;
	    case 14:
	    	c = R.color.color14;
	    	break;
	    case 15:
	    	c = R.color.color15;
	    	break;
	    case 16:
	    	c = R.color.color16;
	    	break;
	    case 17:
	    	c = R.color.color17;
	    	break;
	    case 18:
	    	c = R.color.color18;
	    	break;
	    case 19:
	    	c = R.color.color19;
	    	break;
	    // This is the last branch, so no break is needed before the method returns.
	    default:
	    	c = R.color.black;
	    }

	    return c;
	}

	/**
	 * Same index-to-suffix mapping for drawables. For example, 19 gives R.drawable.color19, and
	 * any other value, including negatives, gives R.drawable.color.
	 */
	public static int getDrawable(int color)
	{
	    int c;
	    switch(color){
	    case 0:
	    	c = R.drawable.color0;
	    	break;
	    case 1:
	    	c = R.drawable.color1;
	    	break;
	    case 2:
	    	c = R.drawable.color2;
	    	break;
	    case 3:
	    	c = R.drawable.color3;
	    	break;
	    case 4:
	    	c = R.drawable.color4;
	    	break;
	    case 5:
	    	c = R.drawable.color5;
	    	break;
	    case 6:
	    	c = R.drawable.color6;
	    	break;
	    case 7:
	    	c = R.drawable.color7;
	    	break;
	    case 8:
	    	c = R.drawable.color8;
	    	break;
	    case 9:
	    	c = R.drawable.color9;
	    	break;
	    case 10:
	    	c = R.drawable.color10;
	    	break;
	    case 11:
	    	c = R.drawable.color11;
	    	break;
	    case 12:
	    	c = R.drawable.color12;
	    	break;
	    case 13:
	    	c = R.drawable.color13;
	    	break;
	    case 14:
	    	c = R.drawable.color14;
	    	break;
	    case 15:
	    	c = R.drawable.color15;
	    	break;
	    case 16:
	    	c = R.drawable.color16;
	    	break;
	    case 17:
	    	c = R.drawable.color17;
	    	break;
	    case 18:
	    	c = R.drawable.color18;
	    	break;
	    case 19:
	    	c = R.drawable.color19;
	    	break;
	    default:
	    	c = R.drawable.color;
	    }

	    return c;		
	}
	
	/**
	 * Unlike getColor, this returns actual ARGB values that can be set on a view directly. Indices
	 * 3, 4, 12, 13 and 19 get black text and every other index gets white, including out-of-range
	 * ones. For example, 4 gives black and 5 gives white. If a palette color in those resources
	 * changes, this set must be updated to match.
	 */
	public static int getTextColor(int bgcolor)
	{
		if((bgcolor == 3)||(bgcolor == 4)||(bgcolor == 12)
		||(bgcolor == 13)||(bgcolor == 19))
			return Color.BLACK;
		else
			return Color.WHITE;
	}
}
