/*
 * Creates files and directories under the external storage root and copies an InputStream into a
 * file there. Every path is the root with a trailing slash plus a relative name, and no separator
 * is added between a directory path and a file name. On any error during a copy, the partly
 * written file is deleted and null is returned.
 */
package com.allanix.yyst.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPATH = null;

	public FileUtils()
	{
		// The root is read once per instance and given a trailing slash; for example, a root of
		// /sdcard gives /sdcard/.
		SDPATH = Environment.getExternalStorageDirectory()+"/";	
	}

    public String getSDPATH()
    {
        return SDPATH;
    }

    public File createFile(String fileName) throws IOException
    {
        File file=new File(SDPATH+fileName);
        // createNewFile returns false for an existing file, that result is ignored, and the
        // existing file is returned as-is.
        file.createNewFile();
    	return file;
    }

    public File  createDir(String fileName) throws IOException
    {
        File dir=new File(SDPATH+fileName);
        // mkdir creates only the last path segment; if a parent is missing it returns false, that
        // is ignored, and the later createFile throws.
        dir.mkdir();
    	return dir;
    }

	public boolean isExist(String fileName)
    {
		File file=new File(SDPATH+fileName);
        return file.exists();
    }
	public File writeToSDPATHFromInput(String path,String fileName,InputStream input)
    {
		File file=null;
		OutputStream output=null;

   	 	try{
   	 		createDir(path);
   	 		// The two parts are joined directly, so path "voice/" with name "a.amr" gives SDPATH +
   	 		// "voice/a.amr", but path "voice" gives "voicea.amr".
   	 		file=createFile(path+fileName);
            // An existing file is truncated when this stream opens.
            output=new FileOutputStream(file);
         	byte[] buf=new byte[1024];
         	int len;
         	// Each pass writes only len bytes, because the last read may fill only part of the
         	// buffer.
         	while((len=input.read(buf))!=-1)
	        {
         			output.write(buf,0,len);
	        }
	       }catch(Exception e){
	    	   e.printStackTrace();
	    	   // file is still null if createFile itself threw, so nothing is deleted in that
	    	   // case.
	    	   if(file!=null)
	    		   file.delete();
	    	   file=null;
	       }finally{
       		// Only the output stream is closed here; the input stream stays open and the caller
       		// keeps it.
       		try{
       				// the stream stays null when the file could not be created
       				if(output!=null)
       					output.close();
	          }
	          catch(IOException e)
	          {
				e.printStackTrace();
	          }
		}
		return file;
    }
}
