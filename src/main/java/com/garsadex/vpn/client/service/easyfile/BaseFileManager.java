/*
 * Holds the state and flow shared by file managers: a current directory, a per-user home
 * directory, a sort type and a result list that listener tasks read. init must run before any path
 * work, because it resolves the storage root, creates the easyfile and user folders and sets both
 * directory fields. Subclasses supply the file operations. Sorting here reorders either the shared
 * list or a given search list in place, then posts a task to the main thread that hands that list
 * to the listener.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.Context;
import android.os.Environment;

import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseFileManager
{
   private static final String EASY_DIR = "easyfile";
   /**
    * Starts as the user home after init; subclasses move it as directories are listed.
    */
   protected String mCurrentAbsoluteDir;   //当前文件管理目录
   protected String mUserLocalHomeDir;   //用户本地主目录（绝对路径）
   protected Context mContext;
   protected CloudFMListener mListener;
   /**
    * Read by sortDirectory and set only through setCurrentSortType.
    */
   protected int mCurrentSortType;
   /**
    * Shared result list, filled by subclass operations such as search. ListenerNotifyTask reads it
    * when it runs, so the listener sees the contents at that moment, not at posting time.
    */
   protected ArrayList< FileEntry > list = new ArrayList< FileEntry >();
   private static final int EFSortType_FileName = 0;
   private static final int EFSortType_FileSize = 1;
   private static final int EFSortType_ModifyTime = 2;
   private static final int EFSortType_FileType = 3;

   public BaseFileManager( Context context, CloudFMListener listener )
   {
      mListener = listener;
      mContext = context;
   }

   public void init()
   {
      getHomeDir();
   }

   public abstract void setCurrentAbsolutePath( String path );

   /**
    * Sorts by mCurrentSortType rather than the sortType argument, then posts the shared list to
    * the listener with result code 1.
    */
   public void sortDirectory( int sortType )
   {
      sortDirectoryWithSortType( list, mCurrentSortType );
      EasyFileUtils.runOnMainThread( new ListenerNotifyTask(this) );
   }

   public void sortSearchList( ArrayList< FileEntry > list, int sortType )
   {
      sortDirectoryWithSortType( list, sortType );
      EasyFileUtils.runOnMainThread( new SearchResultNotifyTask(this,list) );
   }

   /**
    * Sorts in place and returns the same list. Each of the four known types uses
    * FileSortComparator, any other value leaves the order unchanged, and null input returns null.
    */
   protected ArrayList< FileEntry > sortDirectoryWithSortType( ArrayList< FileEntry > list, int sortType )
   {
      if ( list == null )
         return null;

      switch ( sortType )
      {
      case EFSortType_FileName:
         Collections.sort( list, new FileSortComparator(this) );
         break;
      case EFSortType_FileSize:
         Collections.sort( list, new FileSortComparator(this) );
         break;
      case EFSortType_ModifyTime:
         Collections.sort( list, new FileSortComparator(this) );
         break;

      case EFSortType_FileType:
         Collections.sort( list, new FileSortComparator(this) );
         break;
      default:
         break;
      }
      return list;
   }

   public abstract void listDirectory( String path, boolean isCloud );

   public abstract void listDirectory( String path, boolean isCloud, int op );

   public String getUserLocalHomeDir()
   {
      return mUserLocalHomeDir;
   }

   public String getCurrentAbsoluteDir()
   {
      return mCurrentAbsoluteDir;
   }

   public void setCurrentSortType( int type )
   {
      mCurrentSortType = type;
   }

   public abstract void openFile( FileEntry file );

   public abstract void newFolder( String foldername );

   public abstract String localizedPath( String path );

   public abstract void deleteFile( ArrayList< FileEntry > file );

   public abstract void rename( String name, String rename );

   public abstract void copyWithSrc( String oldDir,  ArrayList< FileEntry > fileList, String newDir, boolean bReplace );

   public abstract void moveWithSrc( String oldDir, ArrayList< FileEntry > fileList, String newDir, boolean bReplace );

   public abstract void search( String key );

   public abstract void checkSameFile( int checkType, String fileName, ArrayList< FileEntry > fileList, String dest );

   /**
    * The storage root is chosen once and stored in shared settings, so later runs reuse the stored
    * value even if the storage state changes.
    */
   private void getHomeDir()
   {
      String ef_path = EasyFileUtils.getSharedString( "storage_path", "" );
      String sd_status = Environment.getExternalStorageState();
      if ( ef_path.equals( "" ) )
      {
         // An empty stored value means no root has been chosen yet. External storage is used when
         // it is mounted, otherwise the app's internal files directory.
         if(sd_status.equals( Environment.MEDIA_MOUNTED ))
            EasyFileUtils.putSharedString( mContext, "storage_path", Environment.getExternalStorageDirectory().getPath());
         else
            EasyFileUtils.putSharedString( mContext, "storage_path", mContext.getFilesDir().getPath()); //无SD卡，放在内部存储区中
      }
      File home = new File( EasyFileUtils.getSharedString( "storage_path", "" ) + File.separator + EASY_DIR );

      // Each character in ILLEGAL_NAME_CHARS is replaced by an underscore so the user name can be
      // used as a folder name.
      String userName = (String)SettingManager.getInstance().getSetting("settings.userName", "");
      for(int i = 0; i < EasyFileUtils.ILLEGAL_NAME_CHARS.length; i++)
         userName = userName.replace(EasyFileUtils.ILLEGAL_NAME_CHARS[i], "_");

      // Both branches make sure the user folder exists; the easyfile folder is created first only
      // when it is missing.
      if ( !home.exists() )
      {
         home.mkdir();
         File user_home = null;
         user_home = new File(home.getPath() + File.separator + userName);
            if(!user_home.exists())
               user_home.mkdir();
      }
      else
      {
         File user_home = null;
         user_home = new File(home.getPath() + File.separator + userName);
         if(!user_home.exists())
            user_home.mkdir();
      }

      // Example: root /sdcard and user bob give /sdcard/easyfile/bob for both the current and the
      // home directory.
      mCurrentAbsoluteDir = home.getPath() + File.separator + userName; //绝对路径
      mUserLocalHomeDir = mCurrentAbsoluteDir;
   }

   /**
    * This is a prefix test only: paths beginning with /__cloud or /__local count as absolute, and
    * null logs a warning and returns false.
    */
   public boolean isAbsolutePath( String path )
   {
      if ( path == null )
         Log.logWarn( "efs", "isAbsolutePath invalid param." );
      else
      {
         if ( path.startsWith( "/__cloud" ) ||
              path.startsWith( "/__local" ) )
            return true;
      }
      return false;
   }
}
