/*
 * An Activity that lets the user browse folders to pick where one file or folder, passed in
 * through intent extras, is copied or moved. fill lists the directory held in destinationDir, and
 * list clicks, the home buttons and the up entry move that directory. destinationPath checks the
 * chosen folder, asks ConfirmActivity before overwriting, then copy_move_file starts the work. The
 * byte copying runs on copyFileThread threads, so the result sent back through finishItem only
 * says the work was started. For a folder move, a delFileFolderRecursiveThread waits for those
 * threads before it deletes the source.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CopyMoveFileChooser extends Activity {

    private ListView             listFileChooser;
    private FileArrayAdapterMobile adapter;
    private File                 file;
    private File                 destinationDir;
    private String               pathName;
    private String               fName;
    private String               fileType;
    /**
     * Mode read from the "copy_or_move" extra: 2 means move and 3 means copy. It is also the
     * request code used for the overwrite confirmation.
     */
    private int                  copy_move;
    /**
     * Every copyFileThread adds itself here when it is built. A folder move clears the list first,
     * so that afterwards it holds only that folder's threads.
     */
    private final List< copyFileThread > copyThreads = new ArrayList<>();

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_copy_move_file_chooser );
        listFileChooser = findViewById(R.id.listFileChooser );

        if( getIntent().getExtras() != null )
        {
            copy_move      = getIntent().getExtras().getInt( "copy_or_move" );
            String fPath   = getIntent().getExtras().getString( "file_path" );
            setItem( new File( fPath ), getIntent().getExtras().getString( "file_name" ) );
        }

        // The chooser opens in the folder that holds the item, so destinationPath with no
        // navigation hits its first branch and changes nothing.
        destinationDir = file.getParentFile();
        fill( destinationDir );

        listFileChooser.setOnItemClickListener( ( parent, view, position, id) -> {
            Item item = adapter.getItem( position );
            // Only directory rows and the up row navigate. Taps on file rows are ignored, because
            // the user is choosing a folder.
            if( item.getImage().equalsIgnoreCase( "directory_icon" ) || item.getImage().equalsIgnoreCase( "directory_up" ) )
            {
                destinationDir = new File( item.getPath() );
                fill( destinationDir );
            }

        });

        listFileChooser.requestFocus();
    }


    private void fill( File fileDir )
    {
        File[] dirs    = fileDir.listFiles();
        List< Item > dir = new ArrayList<>();
        List< Item > fls = new ArrayList<>();

        try
        {
            // When listFiles returns null (for example, an unreadable folder), requireNonNull
            // throws and the empty catch below swallows it. The list then shows only the up entry.
            for( File ff : Objects.requireNonNull( dirs ) )
            {
                if( ff.isDirectory() )
                {
                    File[] fbuf    = ff.listFiles();
                    int buf        = 0;
                    if( fbuf != null )
                        buf        =  fbuf.length;
                    String num_item    = String.valueOf( buf );
                    // For example, a folder holding one entry shows "1 item", and an empty or
                    // unreadable one shows "0 items".
                    num_item           = ( buf == 1 ? ( num_item + " item" ) : ( num_item + " items" ) );
                    dir.add( new Item ( ff.getName(), num_item, ff.getAbsolutePath(), "directory_icon", "" ) );
                }
                else
                {
                    // Icon and type are chosen from the name's suffix in this fixed order. The
                    // match is case-sensitive, so "PHOTO.JPG" falls through to the generic
                    // file_icon.
                    if( ff.getName().endsWith( ".apk") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_apk", "apk" ) );
                    else if( ff.getName().endsWith( ".txt") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_txt", "txt" ) );
                    else if( ff.getName().endsWith( ".xml") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xml", "xml" ) );
                    else if( ff.getName().endsWith( ".html") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_html", "html" ) );
                    else if( ff.getName().endsWith( ".doc") || ff.getName().endsWith( ".docx") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_doc", "doc" ) );
                    else if( ff.getName().endsWith( ".xls") || ff.getName().endsWith( ".xlsx") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_xls", "xls" ) );
                    else if( ff.getName().endsWith( ".ppt") || ff.getName().endsWith( ".pptx") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_ppt", "ppt" ) );
                    else if( ff.getName().endsWith( ".pdf") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_pdf", "pdf" ) );
                    else if( ff.getName().endsWith( ".png") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_png", "png" ) );
                    else if( ff.getName().endsWith( ".jpg") || ff.getName().endsWith( ".jpeg") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_jpg", "jpg" ) );
                    else if( ff.getName().endsWith( ".gif") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_gif", "gif" ) );
                    else if( ff.getName().endsWith( ".bmp") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_bmp", "bmp" ) );
                    else if( ff.getName().endsWith( ".mp3") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp3", "mp3" ) );
                    else if( ff.getName().endsWith( ".mp4") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_mp4", "mp4" ) );
                    else if( ff.getName().endsWith( ".avi") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_avi", "avi" ) );
                    else if( ff.getName().endsWith( ".zip") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_zip", "zip" ) );
                    else if( ff.getName().endsWith( ".rar") )
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_rar", "rar" ) );
                    else
                        fls.add(new Item( ff.getName(), ff.length(), ff.getAbsolutePath(), "file_icon", "" ) );
                }

            }
        } catch( Exception e ){}

        // Folders and files are sorted apart using Item's own ordering, then joined so that all
        // folders come before all files.
        Collections.sort( dir );
        Collections.sort( fls );
        dir.addAll( fls );
        // The up row is left out when the parent is the root, for example in "/sdcard". Once
        // added, it always sits at index 0.
        if( !Objects.equals( fileDir.getParent(), "/" ) )
            dir.add( 0, new Item( "" , "  . .", fileDir.getParent(),"directory_up", "" ) );
        adapter = new FileArrayAdapterMobile( CopyMoveFileChooser.this, dir );

        listFileChooser.setAdapter( adapter );
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Codes 2 and 3 come from startActivityForResult in destinationPath. Both handle the
        // answer the same way: on yes the item is written over the existing one, and on no the
        // item ends with a false result.
        if( requestCode == 2 ) {
            if( resultCode == Activity.RESULT_OK && data.getExtras() != null ) {
                if( data.getExtras().getBoolean( "result" ) )
                    copy_move_file();
                else
                    finishItem( false );
            }
        }
        else if( requestCode == 3 ) {
            if( resultCode == Activity.RESULT_OK && data.getExtras() != null ) {
                if( data.getExtras().getBoolean( "result" ) )
                    copy_move_file();
                else
                    finishItem( false );
            }
        }
    }

    /**
     * Sets the item to copy or move. CopyMoveFileChooserMultiple sets each of its paths here.
     */
    void setItem( File item, String name ) {
        file           = item;
        fName          = name;
        fileType       = null;
        if( file.isFile() )
            fileType   = "File";
        else if( file.isDirectory() )
            fileType   = "Folder";
    }

    /**
     * Reports the item's result and closes the chooser. CopyMoveFileChooserMultiple goes on with
     * its next path here instead.
     */
    void finishItem( boolean result ) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra( "result", result );
        setResult( Activity.RESULT_OK, returnIntent );
        finish();
    }

    public void destinationPath( View view ) {
        // The destination is the item's own parent, so the copy or move would land on itself. The
        // item ends as a success with nothing done.
        if( Objects.equals( destinationDir.getPath(), file.getParent() ) ) {
            if( copy_move == 2 || copy_move == 3 )
                finishItem( true );
        }
        else if( isInSubDirectory( file, destinationDir ) ) {
            if( copy_move == 2 )
                ToastCustom.failure_message( CopyMoveFileChooser.this, "Can't move to a subfolder." );
            else if( copy_move == 3 )
                ToastCustom.failure_message( CopyMoveFileChooser.this, "Can't copy to a subfolder." );
            // The refusal is still reported as true, so a caller does not treat it as a failed
            // item.
            finishItem( true );
        }
        else {
            // A clash is found only by name in the destination. Both file-over-file and
            // folder-over-folder clashes go through the prompt.
            if( checkFileDir( destinationDir, fName ) ) {
                Intent intent = new Intent( getApplicationContext(), ConfirmActivity.class );
                intent.putExtra( "msg", "Are you sure you want to override " + fileType.toLowerCase() + " " + fName + " ? " );
                // ConfirmActivity answers through onActivityResult with copy_move as the request
                // code.
                startActivityForResult( intent, copy_move );
            }
            else
                copy_move_file();
        }
    }

    private void copy_move_file() {
        // The result becomes true as soon as the background work has started. A later failure on a
        // copy thread is shown only by its own toast.
        boolean result = false;

        if( copy_move == 2 ) {
            if( move( file, destinationDir.getPath() ) ) {
                result = true;
                ToastCustom.success_message( CopyMoveFileChooser.this, fileType + " moved." );
            }
        }
        else if( copy_move == 3 ) {
            if( copy( file, destinationDir.getPath() ) ) {
                result = true;
                ToastCustom.success_message( CopyMoveFileChooser.this, fileType + " copied." );
            }
        }

        finishItem( result );
    }

    private boolean checkFileDir( File destinationDir, String fName ) {
        // The path is built the same way copy and move build their target, from the destination
        // folder and the item's name.
        File fDir = new File( destinationDir, fName );
        return fDir.exists();
    }

    /**
     * The result is always false, whatever the user has browsed.
     */
    public void cancel( View view ) {
        Intent returnIntent = new Intent();
            returnIntent.putExtra( "result", false );
            setResult( Activity.RESULT_OK, returnIntent );
        finish();
    }

    public void homeCopyMove( View view ) {
        // On TIRAMISU and later, this button opens the app's private files folder and
        // homeWatchCopyMove opens external storage. Below TIRAMISU the two are swapped.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU )
            pathName = getApplicationContext().getFilesDir().getPath();
        else
            pathName = Environment.getExternalStorageDirectory().getPath();

        destinationDir = new File( pathName );
        fill( destinationDir );
    }

    public void homeWatchCopyMove( View view ) {
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU )
            pathName = Environment.getExternalStorageDirectory().getPath();
        else
            pathName = getApplicationContext().getFilesDir().getPath();

        destinationDir = new File( pathName );
        fill( destinationDir );
    }

    /**
     * Returns once the work has started. An IOException, such as failing to open a stream, is
     * caught here with a toast and gives false.
     */
    private boolean copy( File inFile, String outFile ) {
        InputStream in;
        OutputStream out;

        try {
                if( inFile.isDirectory() ) {
                    // The target name comes from the field file, which copy_move_file always
                    // passes as inFile. Every file inside the folder gets its own thread.
                    copyDirectory( inFile, new File( outFile + "/" + file.getName() ), true );
                    return true;
                }
                else {
                    in  = Files.newInputStream(inFile.toPath());
                    // Files.newOutputStream creates the target or truncates an existing one, which
                    // is how an overwrite the user confirmed replaces the old file.
                    File target = new File( outFile + "/" + file.getName() );
                    out = Files.newOutputStream( target.toPath() );
                    new copyFileThread( in, out, true, inFile, target ).start();
                    return true;
                }
        }
        catch ( IOException | NullPointerException e ) {
            ToastCustom.failure_message( CopyMoveFileChooser.this, "Error copying " + fileType.toLowerCase() + "." );
            return false;
        }
    }

    /**
     * A single file is deleted by its own copyFileThread once its copy succeeds. A folder is
     * deleted by a separate thread after all its file copies are done.
     */
    private boolean move( File inFile, String outFile ) {
        InputStream in;
        OutputStream out;

        try{
                if (inFile.isDirectory()) {
                    copyThreads.clear();
                    copyDirectory( inFile, new File( outFile + "/" + file.getName() ), false );
                    // A snapshot of the list is handed over, so later clears or additions do not
                    // change what the deletion thread waits on.
                    new delFileFolderRecursiveThread( inFile, new ArrayList<>( copyThreads ) ).start();
                    return true;
                }
                else {
                    in  = Files.newInputStream(inFile.toPath());
                    File target = new File( outFile + "/" + file.getName() );
                    out = Files.newOutputStream( target.toPath() );
                    new copyFileThread( in, out, false, inFile, target ).start();
                    return true;
                }
        }
        catch( IOException | NullPointerException e ) {
            ToastCustom.failure_message( CopyMoveFileChooser.this, "Error moving " + fileType.toLowerCase() + "." );
            return false;
        }
    }

    private class copyFileThread extends Thread {
        final InputStream  in;
        final OutputStream out;
        final File         inFile;
        final File         outFile;
              /**
               * Set only on this thread before run ends. The deletion thread reads it after
               * join(), and join makes this write visible to it.
               */
              boolean      error;
        final boolean      isCopy;

        copyFileThread( InputStream i, OutputStream o, boolean isC, File inF, File outF ) {
            in     = i;
            out    = o;
            error  = false;
            isCopy = isC;
            inFile = inF;
            outFile = outF;
            // A moved folder is deleted only after its copy threads have finished.
            copyThreads.add( this );
        }

        /**
         * Copies in 1024-byte chunks until read returns -1 at end of stream. For a move, the
         * source file is deleted on the UI thread after this loop; after an error the partial
         * target is deleted instead, the source is kept and a toast tells of the failure.
         */
        @Override
        public void run() {
            // The streams are opened by the caller, so run owns them. The resource list closes
            // them even when read or write throws.
            try( in; out ) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while( ( len = in.read( buf ) ) != -1 )
                    out.write( buf, 0, len );

                in.close();
                out.flush();
                out.close();
            } catch (IOException | NullPointerException e) {
                error = true;
            }
            // The clean-up runs on the UI thread, so the failure toast is shown from the UI
            // thread.
            CopyMoveFileChooser.this.runOnUiThread(() -> {
                if( error ) {
                    outFile.delete();
                    ToastCustom.failure_message( CopyMoveFileChooser.this, isCopy ? "Error copying file." : "Error moving file." );
                }
                else if( !isCopy )
                    inFile.delete();
            });
        }
    }

    /**
     * Walks up from subdir through getParentFile until it meets ndir or runs past the root. Null
     * and plain files end the walk with false.
     */
    private static boolean isInSubDirectory( File ndir, File subdir ) {
        if( subdir == null || subdir.isFile() )
            return false;
        else
            return subdir.equals( ndir ) || isInSubDirectory( ndir, subdir.getParentFile() );
    }

    private void copyDirectory(File sourceLocation , File targetLocation, boolean isCopy ) throws IOException {

        if( sourceLocation.isDirectory() ) {
            // mkdirs also creates missing parents. An existing target folder is reused, which
            // merges the source into it.
            if( !targetLocation.exists() && !targetLocation.mkdirs() )
                throw new IOException("Cannot create directory " + targetLocation.getAbsolutePath());

            String[] children = sourceLocation.list();
            // Children are handled depth first. Subfolders are made at once on this thread, while
            // the bytes of each file are copied on a thread of its own.
            for (String child : Objects.requireNonNull( children )) {
                copyDirectory( new File( sourceLocation, child ), new File( targetLocation, child ), isCopy );
            }
        }
        else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create directory " + directory.getAbsolutePath());
            }

            // Streams are opened here on the calling thread, so an open failure throws out to copy
            // or move. Threads already started for earlier files keep running.
            InputStream in  = Files.newInputStream(sourceLocation.toPath());
            OutputStream out = Files.newOutputStream(targetLocation.toPath());
            new copyFileThread( in, out, isCopy, sourceLocation, targetLocation ).start();
        }
    }

    /**
     * Static, so it holds no link to the Activity. It can run on after the chooser has closed.
     */
    private static class delFileFolderRecursiveThread extends Thread {
        final File fileDir;
        final List< copyFileThread > copies;

        delFileFolderRecursiveThread(File fileDir, List< copyFileThread > copies ) {
            this.fileDir = fileDir;
            this.copies  = copies;
        }

        /**
         * Children are deleted before their folder, because File.delete fails on a folder that is
         * not empty. Failed deletes are ignored.
         */
        private void deleteRecursive( File fileDir ) {
            if( fileDir.isDirectory() )
                for( File child : Objects.requireNonNull( fileDir.listFiles() ) )
                    deleteRecursive( child );

            fileDir.delete();
        }

        /**
         * Waits for the copies of the folder's files and keeps the folder if any of them failed.
         */
        @Override
        public void run() {
            for( copyFileThread copy : copies ) {
                try {
                    copy.join();
                } catch( InterruptedException e ) {
                    // If interrupted, the thread returns without deleting anything, so the source
                    // stays in place.
                    return;
                }
                if( copy.error )
                    return;
            }
            // Reached only when every file copy in the folder finished without error.
            deleteRecursive( fileDir );
        }
    }
}
