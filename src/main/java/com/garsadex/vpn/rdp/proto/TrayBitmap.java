/*
 * Draws a 22-pixel gray tray strip with tray icons along the bottom of an RGB_565 bitmap sized to
 * the connection's options. Icons are placed from the right edge toward the left, and the
 * connection is asked to repaint only that strip. resize recycles the old bitmap and builds a new
 * one for the current option size. Drawing is skipped entirely when the rc type is 3.
 */
package com.garsadex.vpn.rdp.proto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garsadex.vpn.rdp.proto.tray.TrayIcon;
import com.garsadex.vpn.rdp.proto.tray.TrayIconList;
import com.garsadex.vpn.rdp.util.HackBitmap;

public class TrayBitmap
{
    private int width = 0;
    private int height = 0;

    private Bitmap bitmap = null;
    private Canvas canvas = null;
    private int trayTop = 0;
    private Rect trayRect = null;
    private Paint paint = null;
    private RdpConn conn = null;

    public TrayBitmap( RdpConn conn )
    {
        this.conn = conn;
        width = conn.options.width;
        height = conn.options.height;
        bitmap =
                HackBitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
        canvas = new Canvas( bitmap );
        paint = new Paint();
        paint.setColor( 0xFF808080 );
        // 任务栏高度 22
        trayTop = height - 22;
        trayRect = new Rect( 0, trayTop, width, height );
    }

    /** 资源收集 */
    public void recycleBitmap()
    {
        if ( bitmap != null && !bitmap.isRecycled() )
        {
            bitmap.recycle();
            bitmap = null;
            // Sets the field to null, so getBitmap returns null until resize creates a new bitmap.
            System.gc(); /* 确保释放内存 */
        }
    }

    public void resize()
    {
        recycleBitmap();
        width = conn.options.width;
        height = conn.options.height;
        bitmap =
                HackBitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
        // The Paint from the constructor is kept, so the strip color survives a resize.
        canvas = new Canvas( bitmap );
        trayTop = height - 22;
        trayRect = new Rect( 0, trayTop, width, height );
    }

    public void drawTrayIcons( TrayIconList icons )
    {
        if ( conn.options.rcType != 3 )
        {
            // Icons step 19 pixels leftward: with width 1024 they are drawn at x 995, 976, 957 and
            // so on, each 3 pixels below the strip's top.
            int iconLeft = width - 10 - 22;
            int iconTop = trayTop + 3;
            canvas.drawRect( trayRect, paint );
            // Threads that change the icon list must lock the same list object, or the iteration
            // can fail.
            synchronized ( icons )
            {
                for ( TrayIcon icon : icons )
                {
                    iconLeft += 3;
                    canvas.drawBitmap( icon.getBitmap(), iconLeft, iconTop,
                            null );
                    iconLeft -= 22;
                }
            }
            conn.repaint( 0, trayTop, width, height );
        }
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getTrayTop()
    {
        return trayTop;
    }

}
