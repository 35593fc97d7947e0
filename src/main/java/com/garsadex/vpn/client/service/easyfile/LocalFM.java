/*
 * Manages files under the user's local home directory. Callers pass paths relative to that home,
 * such as /__local/docs. toAbsolutePath prefixes the home before each disk access, and
 * buildFileItem strips it again for results. Operations act on the disk directly and report
 * outcomes by posting tasks to the main thread with an operation code plus a status code or result
 * object. Listing only updates mCurrentAbsoluteDir and posts a load task. Copy, move and folder
 * creation avoid name clashes with (n) suffixes unless replacement is requested.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LocalFM extends BaseFileManager
{
   public LocalFM( Context context, CloudFMListener listener )
   {
      super( context, listener );
   }

   @Override
   public void init()
   {
      // The base init runs first so that mUserLocalHomeDir is set. The manager then starts at
      // /__local and creates that folder under the home if it is missing.
      super.init();
      mCurrentAbsoluteDir = "/__local";
      File file = new File( toAbsolutePath( mCurrentAbsoluteDir ) );
      if ( !file.exists() )
         file.mkdir();
   }

   @Override
   public void listDirectory( String path, boolean share )
   {
      listDirectory( path, share, 0 );
   }

  @Override
  public synchronized void listDirectory( String path, boolean notify, int op )
  {// 设置path， 然后按path 显示目录下 资源

    // Synchronized so that concurrent calls cannot interleave updates to mCurrentAbsoluteDir. A
    // null path reports code op with status 6 and changes nothing.
    if (null == path) {
      notifyListenerCode(op, 6);
    } else {
      if (false == isAbsolutePath(path)) {
        // .. drops the last segment only when a separator sits after the first character.
        // /__local/docs becomes /__local, while /__local stays as it is because its only separator
        // is at index 0.
        if (path.equals("..")) {
          int cut = mCurrentAbsoluteDir.lastIndexOf(File.separator);
          if (cut > 0)
            mCurrentAbsoluteDir = mCurrentAbsoluteDir.substring(0, cut);
        } else if (path.equals("/")) {
          mCurrentAbsoluteDir = mCurrentAbsoluteDir;
        } else {
          // Any other relative name is appended without checking that it exists.
          mCurrentAbsoluteDir = mCurrentAbsoluteDir + File.separator + path;
        }
      } else {
        // Absolute paths, those starting with /__cloud or /__local, replace the current directory.
        mCurrentAbsoluteDir = path;

      }
      // LoadDirectoryTask loads the listing on the main thread and carries op, so the listener can
      // tell which operation triggered it.
      EasyFileUtils.runOnMainThread(new LoadDirectoryTask(this, op));
    }
  }
   @Override
   public void setCurrentAbsolutePath( String path )
   {
      if ( path != null )
         mCurrentAbsoluteDir = path;
   }

   @Override
   public void newFolder( String folderName )
   {
      // Null or empty names are ignored and nothing is reported.
      if ( folderName == null || folderName.equals( "" ) )
         return;

      File file = new File( toAbsolutePath( mCurrentAbsoluteDir + File.separator + folderName ) );
      // If the name is already taken, ScanTimeoutTask is posted and nothing is created.
      if ( file.exists() )
         EasyFileUtils.runOnMainThread( new ScanTimeoutTask( this ) );
      else
      {
         file.mkdir();
         // Re-lists the current directory with op 4 so the listener sees the new folder.
         listDirectory( mCurrentAbsoluteDir, false, 4 );
      }
   }

   /*
    * 删除传入的每一个文件/文件夹：先检查文件是否存在，如果不存在，则通知UI失败并返回；
    * 如果存在则删除（文件夹递归删除），删除失败时通知UI失败。
    * 最后通知UI删除结果。
    */
   @Override
   public void deleteFile( ArrayList< FileEntry > fileList )
   {
      if ( fileList != null && fileList.size() > 0 )
      {
         for ( int i = 0; i < fileList.size(); i++ )
         {
            FileEntry ft = fileList.get( i );
            File deletefile = new File( toAbsolutePath( ft.getPath() ) );
            // A missing entry reports 20/21 and stops. Entries already deleted stay deleted, and
            // the final result notification is skipped.
            if ( !deletefile.exists() )
            {
               notifyListenerCode( 20, 21 );
               return;
            }
            else
            {
               // A failed delete reports 20/21, but the loop goes on with the next entry.
               if ( !sortDirectoryWithSortType2( ft.getPath() ) )
               {
                  notifyListenerCode( 20, 21 );
               }
            }
         }
      }

      // Also reached for a null or empty list, which is passed back as the result.
      notifyListener( 20, fileList );
   }

   @Override
   public void rename( String name, String rename )
   {
      // Both names are relative to the current directory; a null name reports 6/3.
      if ( name == null || rename == null)
      {
         notifyListenerCode( 6, 3 );
         return;
      }
      else
      {
         File f = new File( toAbsolutePath( mCurrentAbsoluteDir + File.separator + name ) );
         File folder = new File( toAbsolutePath( mCurrentAbsoluteDir + File.separator + rename ) );
         // The clash check skips names that differ only in letter case, so a rename like a.txt to
         // A.TXT passes it even when the target already exists.
         if (folder.exists() && !name.equalsIgnoreCase(rename)) {
           notifyListenerCode(6, 3);
         } else {
           f.renameTo(folder);
           // Re-lists with op 6 so the listener sees the new name.
           listDirectory(mCurrentAbsoluteDir, false, 6);
         }
      }
   }

   @Override
   public String localizedPath( String path )
   {
      return null;
   }

   /*
    * 拷贝文件，在拷贝文件或者文件夹之前，先判断本地是否存在该文件/文件夹，若不存在，则通知UI错误；若存在，再判断是文件夹还是本地文件，然后递归拷贝
    */
   @Override
   public void copyWithSrc( String oldDir, ArrayList< FileEntry > fileList, String newDir, boolean bReplace )
   {
      // Null arguments report 18/131.
      if ( oldDir == null || newDir == null || fileList == null )
      {
         notifyListenerCode( 18, 131 );
         return;
      }
      // Copying into the same directory with replacement does no work and reports success. With
      // bReplace false, each item gets a (n) copy name instead.
      if ( false == oldDir.equals( newDir ) || false == bReplace )
      {
         for ( int i = 0; i < fileList.size(); i++ )
         {
            if ( fileList.get( i ).isFolder() )
            {
               // The first failing item reports 18/131 and stops; items copied before it stay in
               // place.
               if ( !copyFolder( fileList.get( i ).getPath(), newDir, bReplace ) )
               {
                  notifyListenerCode( 18, 131 );
                  return;
               }
            }
            else
            {
               if ( !copyFile( fileList.get( i ).getPath(), newDir, bReplace ) )
               {
                  notifyListenerCode( 18, 131 );
                  return;
               }
            }
         }
         notifyListener( 18, null );
      }
      else
         notifyListener( 18, null );

   }

   @Override
   public void checkSameFile( int checkType, String fileName, ArrayList< FileEntry > fileList, String dest )
   {
   }

   /*
    * 移动文件，在移动文件或者文件夹之前，先判断本地是否存在该文件/文件夹，若不存在，则通知UI错误；若存在，再判断是文件夹还是本地文件，然后递归移动
    */
   @Override
   public void moveWithSrc( String oldDir, ArrayList< FileEntry > fileList, String newDir, boolean bReplace )
   {
      // Null arguments and a missing destination both report 8/131, while success is reported with
      // op 19.
      if ( oldDir == null || newDir == null || fileList == null )
      {
         notifyListenerCode( 8, 131 );
         return;
      }

      if ( false == oldDir.equals( newDir ) || false == bReplace )
      {
         File folderDir = new File( toAbsolutePath( newDir ) );
         if ( !folderDir.exists() )
            notifyListenerCode( 8, 131 );
         else
         {
            for ( int i = 0; i < fileList.size(); i++ )
            {
               File moveFile = new File( toAbsolutePath( fileList.get( i ).getPath() ) );
               if ( !moveFile.exists() )
               {
                  // A missing source posts NotifyErrorTask and stops. Items moved earlier stay
                  // moved, and no success is posted.
                  EasyFileUtils.runOnMainThread( new NotifyErrorTask( this ) );
                  return;
               }
               else
               {
                  int counter = 1;
                  // newFileName is relative to the home, for example /__local/dest/photo.jpg.
                  String newFileName = newDir + File.separator + moveFile.getName();
                  if ( !bReplace )
                  {
                     File sameFile = new File( toAbsolutePath( newFileName ) );
                     if ( sameFile.exists() )
                     {
                        if ( new File( toAbsolutePath( newFileName ) ).isDirectory() )
                        {
                           // On a folder clash the loop tries name(1), name(2) and so on,
                           // stripping the previous suffix each time. So docs, with docs(1) taken,
                           // becomes docs(2).
                           while ( true )
                           {
                              newFileName = newFileName + "(" + counter + ")";
                              if ( new File( toAbsolutePath( newFileName ) ).exists() )
                              {
                                 newFileName = newFileName.substring( 0, newFileName.lastIndexOf( "(" + counter + ")" ) );
                                 counter++;
                              }
                              else
                              {
                                 moveFile.renameTo( new File( toAbsolutePath( newFileName ) ) );
                                 break;
                              }
                           }
                        }
                        else
                        {
                           String aimFileName = moveFile.getName();
                           String aimFileNameEnd = null;
                           // 例如 1.jpg 改为 1(1).jpg
                           while ( true )
                           {
                              try
                              {
                                 // On a file clash the counter goes before the last dot, and each
                                 // try builds on the previous name. So 1.jpg becomes 1(1).jpg, and
                                 // if that is taken, 1(1)(2).jpg.
                                 aimFileName = aimFileName.substring( 0, aimFileName.lastIndexOf( "." ) ) + "(" + counter + ")" + aimFileName.substring( aimFileName.lastIndexOf( "." ) );
                              }
                              catch ( StringIndexOutOfBoundsException e )
                              {
                                 // A name with no dot makes lastIndexOf return -1, so substring
                                 // throws and the counter is appended instead: readme becomes
                                 // readme(1).
                                 Log.logWarn( "LocalFM", e.toString() );
                                 aimFileName = aimFileName + "(" + counter + ")";
                              }
                              aimFileNameEnd = newDir + File.separator + aimFileName;
                              if ( !new File( toAbsolutePath( aimFileNameEnd ) ).exists() )
                              {
                                 moveFile.renameTo( new File( toAbsolutePath( aimFileNameEnd ) ) );
                                 break;
                              }
                              else
                                 counter++;
                           }
                        }
                     }
                     else
                        moveFile.renameTo( new File( toAbsolutePath( newFileName ) ) );// 不重名
                  }
                  else
                  {
                     File selectFolder = new File( toAbsolutePath( newFileName ) );
                     if ( selectFolder.exists() )
                     {
                        if ( !selectFolder.isDirectory() )
                        { // 是文件，先删除已存在文件再移动
                           // sortDirectoryWithSortType2 deletes the existing file so the rename
                           // can take its place.
                           sortDirectoryWithSortType2( selectFolder.getPath() );
                           moveFile.renameTo( selectFolder );
                        }
                        else
                        { // 是现有文件夹，拷贝本文件夹中的所有文件到那个文件夹里，
                           // To merge into an existing folder, each child is copied in with
                           // replacement, and then the whole source folder is deleted.
                           File[] fileInMoveFolder = moveFile.listFiles();
                           for ( int j = 0; j < fileInMoveFolder.length; j++ )
                           {
                              // 把复制一样的文件夹里的所有文件一个一个拷贝去那个一样的文件夹里面去
                              if ( fileInMoveFolder[ j ].isDirectory() )
                                 copyFolder( fileInMoveFolder[ j ].getPath(), newFileName, true );
                              else
                                 copyFile( fileInMoveFolder[ j ].getPath(), newFileName, true );
                           }
                           sortDirectoryWithSortType2( moveFile.getPath() );
                        }
                     }
                     else
                     { // 不重名
                        // The target does not exist here, so this delete call finds nothing and
                        // returns false before the rename.
                        sortDirectoryWithSortType2( selectFolder.getPath() );
                        moveFile.renameTo( selectFolder );
                     }
                  }
               }
            }
            notifyListener( 19, null );
         }
      }
      else
      { // 选中目录和源目录一致
         notifyListener( 19, null );
      }
   }

   @Override
   public void openFile( FileEntry file )
   {
      // A null entry reports 3/130.
      if ( file == null )
      {
         notifyListenerCode( 3, 130 );
         return;
      }

      else
      {
         Intent intent = new Intent();
         // EasyFileUtils.openFile fills the intent for the absolute path. A zero code calls the
         // listener directly, not through the main thread, and records the file in the session.
         int errorCode = EasyFileUtils.openFile( mContext, intent, toAbsolutePath( file.getPath() ) );
         if ( errorCode == 0 )
         {
            mListener.onResult( 3, intent );
            EasyFileSession.getInstance().addRecord( file );
         }
         else
            mListener.onStatusChanged( 3, errorCode );
      }
   }

   @Override
   public void search( String key )
   {
      if ( key == null )
      {
         // A null key reports 2/130.
         notifyListenerCode( 2, 130 );
         return;
      }

      // The shared list is cleared first so results from earlier operations do not mix in.
      // SortListTask then sorts and delivers the matches on the main thread.
      list.clear();
      File absoluteDir = new File( toAbsolutePath( mCurrentAbsoluteDir ) );
      // Only the current directory and its subfolders are searched, matching case-insensitively.
      searchDirectory( absoluteDir, key.toLowerCase() );
      EasyFileUtils.runOnMainThread( new SortListTask( this ) );

   }

   final FileEntry buildFileItem( String temp )
   {
      boolean folder = false;
      // Accepts a path relative to the home or an absolute one, and returns null when there is
      // nothing to show, so callers skip that entry.
      if ( temp == null )
         return null;
      File file = new File( toAbsolutePath( temp ) );
      if ( !file.exists() || file.getName().endsWith( ".~EFD" ) )  // 以 .~EFD 结尾的文件不显示
         return null;
      // The extension is folder for directories and file for names without a dot; otherwise it is
      // the text after the last dot, so archive.tar.gz gives gz.
      String icon = null;
      if ( file.isDirectory() )
      {
         icon = "folder";
         folder = true;
      }
      else
      {
         String path = file.getName();
         int index = path.lastIndexOf( "." );
         if ( index == -1 )
            icon = "file";
         else
            icon = path.substring( index + 1 );
      }
      FileEntry item = new FileEntry();
      item.setName( file.getName() );
      item.setFolder( folder );
      item.setExtension( icon );
      item.setModifiedTime( file.lastModified() );
      int index = mUserLocalHomeDir.length();
      item.setPath( file.getPath().substring( index ) );
      item.setSize( file.length() );

      if ( item.getPath().startsWith( "/__local" + File.separator + ".share" ) )
         item = null; // /__local/.share 下的文件不显示

      return item;
   }

   private void searchDirectory( File file, String key )
   {
      // Walks subfolders depth-first. A matching folder is added and still searched, and a
      // non-matching folder is searched as well.
      if ( key == null || file == null || !file.exists() )
      {
         return;
      }
      else
      {
         // listFiles returns null on an I/O error, so such folders are skipped.
         File[] fileList = file.listFiles();
         if ( fileList != null && fileList.length > 0 )
         {
            for ( int i = 0; i < fileList.length; i++ )
            {
               if ( fileList[ i ].isDirectory() )
               {
                  // The name is lower-cased; search passes the key already lower-cased.
                  if ( fileList[ i ].getName().toLowerCase().contains( key ) )
                  {
                     int index = mUserLocalHomeDir.length();
                     FileEntry item = buildFileItem( fileList[ i ].getPath().substring( index ) );
                     if ( item != null )
                        list.add( item );
                  }
                  searchDirectory( fileList[ i ], key );
               }
               else
               {
                  if ( fileList[ i ].getName().toLowerCase().contains( key ) )
                  {
                     int index = mUserLocalHomeDir.length();
                     FileEntry item = buildFileItem( fileList[ i ].getPath().substring( index ) );
                     if ( item != null )
                        list.add( item );
                  }
               }
            }
         }
      }
   }

   /*
    * 删除path下的文件/文件夹
    * 1.如果path是文件，则直接删除
    * 2.如果path是文件夹，则递归删除文件夹下所有文件
    */
   protected boolean sortDirectoryWithSortType2( String path )
   {
      // Returns false only for a null or missing path; every other case returns true.
      if ( path == null )
         return false;
      File deletePath = new File( toAbsolutePath( path ) );
      if ( !deletePath.exists() )
         return false;
      if ( deletePath.isFile() )
      {
         deletePath.delete();
         return true;
      }
      if ( deletePath.isDirectory() )
      {
         // File.delete removes only empty directories, so children are deleted first, recursing
         // with home-relative paths.
         File[] files = deletePath.listFiles();
         // A null listing, from an I/O error, is treated like an empty folder.
         if ( files == null || files.length == 0 )
         {
            deletePath.delete();
            return true;
         }
         for ( File file : files )
         {
            int index2 = mUserLocalHomeDir.length();
            sortDirectoryWithSortType2( file.getPath().substring( index2 ) );
         }
         deletePath.delete();
         return true;
      }
      return true;
   }

   /*
    * 把源目录下的文件夹拷贝到目标目录newDir下
    */
   protected boolean copyFolder( String oldDir, String newDir, boolean bReplace )
   {
      // Null arguments, a missing source or a missing destination return false before anything is
      // created.
      if ( oldDir == null || newDir == null )
         return false;
      File moveFolder = new File( toAbsolutePath( oldDir ) );
      if ( !moveFolder.exists() )
         return false;
      File toFile = new File( toAbsolutePath( newDir ) );
      if ( !toFile.exists() )
         return false;
      else
      {
         int counter = 1;
         String copyFilePath;
         String selectFolderName = moveFolder.getName();
         if ( !bReplace )
         {
            copyFilePath = newDir + File.separator + selectFolderName;
            if ( new File( toAbsolutePath( copyFilePath ) ).exists() )
            {
               // Example: copying docs into a folder that already holds docs and docs(1) creates
               // docs(2).
               while ( true )
               {
                  copyFilePath = copyFilePath + "(" + counter + ")";
                  File f = new File( toAbsolutePath( copyFilePath ) );
                  if ( !f.exists() )
                  {
                     f.mkdir();
                     break;
                  }
                  else
                  {
                     copyFilePath = copyFilePath.substring( 0, copyFilePath.lastIndexOf( "(" + counter + ")" ) );
                     counter++;
                  }
               }
            }
            else
            {
               File f = new File( toAbsolutePath( copyFilePath ) );
               f.mkdir();
            }
         }
         else
         { // 如果重名，直接覆盖，先删除已
            // 存在文件夹，再创建现有文件夹
            copyFilePath = newDir + File.separator + selectFolderName;
            File f = new File( toAbsolutePath( copyFilePath ) );
            if ( !f.exists() )
            {
               f.mkdirs();
            }
            else
            {
               // File.delete removes only an empty folder. An existing non-empty target therefore
               // stays, and its contents are merged with the overwritten children.
               f.delete();
               f.mkdir();
            }
         }
         // Children are copied with replacement into the new folder. Their absolute paths pass
         // through toAbsolutePath unchanged because they already start with the home.
         File[] copyFiles = moveFolder.listFiles();
         if ( copyFiles == null || copyFiles.length <= 0 )
            return true;
         for ( int i = 0; i < copyFiles.length; i++ )
         {
            if ( copyFiles[ i ].isDirectory() )
            {
               // The first failing child returns false and leaves what was copied so far.
               if ( !copyFolder( copyFiles[ i ].getPath(), copyFilePath, true ) )
                  return false; // 选择文件夹中的文件夹覆盖现有
               // 文件夹
            }
            else
            {
               if ( !copyFile( copyFiles[ i ].getPath(), copyFilePath, true ) )
                  return false; // 选择文件夹中文件覆盖现有文件夹
            }

         }
         return true;
      }
   }

   /*
    * 拷贝sourceFilePath文件到newFilePath目录下
    */
   protected boolean copyFile( String sourceFilePath, String newFilePath, boolean bReplace )
   {
      InputStream inStream = null;
      OutputStream outStream = null;
      // Null arguments, a missing source or a missing destination folder return false before any
      // stream opens.
      if ( sourceFilePath == null || newFilePath == null )
         return false;
      File sourceFile = new File( toAbsolutePath( sourceFilePath ) );
      if ( !sourceFile.exists() )
         return false;
      File newFile = new File( toAbsolutePath( newFilePath ) );
      if ( !newFile.exists() )
         return false;
      try
      {
         int counter = 1;

         String fileName = sourceFile.getName();
         String newFileName = null;
         if ( !bReplace )
         {
            while ( true )
            {
               newFileName = newFilePath + File.separator + fileName;
               File file = new File( toAbsolutePath( newFileName ) );
               if ( file.exists() )
               {
                  try
                  {
                     // Suffixes build on the last try: a.txt becomes a(1).txt, then a(1)(2).txt.
                     // Names without a dot get (n) appended through the catch.
                     fileName = fileName.substring( 0, fileName.lastIndexOf( "." ) ) + "(" + counter + ")" + fileName.substring( fileName.lastIndexOf( "." ) );
                  } catch(StringIndexOutOfBoundsException e)
                  {
                     Log.logWarn( "LocalFM", e.toString() );
                     fileName = fileName + "(" + counter + ")";
                  }
                  counter++;
               }
               else
                  break;
            }
         }
         newFileName = newFilePath + File.separator + fileName;
         File file1 = new File( toAbsolutePath( newFileName ) );
         // With replacement, the existing target is deleted and recreated empty before writing.
         if (bReplace && file1.exists()) {
           file1.delete();
           file1.createNewFile();
         }
         inStream = new FileInputStream( sourceFile );
         outStream = new FileOutputStream( file1 ); // 文件拷贝
         byte[] buff = new byte[ 1024 ];
         int ln;
         // Copies in 1 KB chunks until read returns -1 at the end of the stream.
         while ( ( ln = inStream.read( buff ) ) > 0 )
         {
            outStream.write( buff, 0, ln );
         }
      }
      catch ( Exception e )
      {
        // Any failure, including an open error, is logged and returns false; a partly written
        // target is left as it is.
        Log.logError( "LocalFM", e.toString() );
         return false;
      }
      finally
      {
         // The finally block closes both streams whatever happened; close errors are printed, not
         // returned.
         if(inStream != null)
         {
            try
            {
               inStream.close();
            }
            catch ( IOException e )
            {
               e.printStackTrace();
            }
         }
         if(outStream != null)
         {
            try
            {
               outStream.close();
            }
            catch ( IOException e )
            {
               e.printStackTrace();
            }
         }
      }

      return true;
   }

  final native void fixPathName(String path);

  public String toAbsolutePath(String filename)
  {
    // Prefixes the home unless the path already starts with it, so applying this twice gives the
    // same result. With home /sdcard/easyfile/bob, /__local/a.txt becomes
    // /sdcard/easyfile/bob/__local/a.txt, and null gives the home itself.
    String abPath = filename != null ? filename : "";
    if (null == filename || !filename.startsWith(mUserLocalHomeDir)) {
      if (filename == null)
        abPath = mUserLocalHomeDir;
      else
        abPath = mUserLocalHomeDir + abPath;
    }
    return abPath;
  }

   private void notifyListener( final int code, final Object result )
   {
      // Posts the operation code and result object to the listener on the main thread through
      // LocalNotifyObjectTask.
      EasyFileUtils.runOnMainThread( new LocalNotifyObjectTask(this,code,result) );
   }

   private void notifyListenerCode( final int code, final int statusCode )
   {
      // Posts the operation code and status code to the listener on the main thread through
      // LocalNotifyIntTask.
      EasyFileUtils.runOnMainThread( new LocalNotifyIntTask(this,code,statusCode) );
   }




}
