/*
 * A toggle button that swaps between an off and an on background drawable and, when given an
 * RdpView, reports each change with sendMouseButton(4, flags, code). setOn and setOff act only on
 * a real change of state, so a repeated call neither redraws nor sends anything.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpView;

public class KtSelectButton extends Button
{

  private boolean on;
  /**
   * Index 0 holds the off drawable and index 1 the on drawable.
   */
  private int[] keyIds;

  public KtSelectButton(Context context)
  {
    super(context);
    this.keyIds = new int[]{R.drawable.kt_select_off_key, R.drawable.kt_select_on_key};
    this.on = false;
  }

  public KtSelectButton(Context context, AttributeSet attributeset)
  {
    super(context, attributeset);
    this.keyIds = new int[]{R.drawable.kt_select_off_key, R.drawable.kt_select_on_key};
    this.on = false;
  }

  public KtSelectButton(Context context, AttributeSet attributeset, int defStyle)
  {
    super(context, attributeset, defStyle);
    this.keyIds = new int[]{R.drawable.kt_select_off_key, R.drawable.kt_select_on_key};
    this.on = false;
  }

  /**
   * Sends flags 0, or 256 when the code has bit 0x80; for example code 0x81 goes out as flags 256
   * with code 0x01.
   */
  public void setOn(RdpView rdpview, int code)
  {
    if (!this.on)
    {
      this.on = true;
      setBackgroundResource(this.keyIds[1]);
      if (rdpview != null)
      {
        // bit 0x80 of the code is moved into the flags argument
        if ((code & 128) != 0)
          rdpview.sendMouseButton(4, 256, code & 0xFFFFFF7F);
        else
          rdpview.sendMouseButton(4, 0, code);
      }
    }
  }

  /**
   * Works like setOn but with flags 49152, or 49408 when bit 0x80 is set, so on and off reports
   * differ only in these flags.
   */
  public void setOff(RdpView rdpview, int code)
  {
    if (this.on)
    {
      this.on = false;
      setBackgroundResource(this.keyIds[0]);
      if (rdpview != null)
      {
        // bit 0x80 of the code is moved into the flags argument
        if ((code & 128) != 0)
          rdpview.sendMouseButton(4, 49408, code & 0xFFFFFF7F);
        else
          rdpview.sendMouseButton(4, 49152, code);
      }
    }
  }

  public boolean isOn()
  {
    return this.on;
  }
}
