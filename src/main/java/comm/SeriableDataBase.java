/*
 * Writes any object to a named file under the "store" directory that FileUtils sets up, using Java
 * serialization, and reads it back the same way. Every exception is swallowed, so callers see
 * failure only as a false return from storeObj or a null from getStoreObj. The object must be
 * Serializable for the write to succeed.
 */
package comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SeriableDataBase {

    /**
     * 存储
     * @param filenm  file name
     * @return result boolean
     */
    public boolean storeObj(Object obj, String filenm){
    	boolean stored=false;
    	try {  
    		FileUtils fileutils=new FileUtils("store");
    		fileutils.createSDDir();
            
    		File file=fileutils.createSDFile(filenm);  
    		FileOutputStream fs = new FileOutputStream(file);  
    		ObjectOutputStream os =   new  ObjectOutputStream(fs);  
    		os.writeObject(obj);  
    		os.close();
    		// Reached only when creating, writing and closing all finished without throwing, so a
    		// false result covers any failed step.
    		stored=true;
    		} catch(Exception ex) {   
    	}
    	return stored;
    }
    
    /**
     * 获取存储在本地的对象
     * @param filenm
     * @return return object
     */
    public Object getStoreObj(String filenm){
    	Object result=null;
    	try {  
    	FileUtils fileutils=new FileUtils("store");
		fileutils.createSDDir();
		File file=new File(fileutils.getFilePath()+filenm);
		// A missing file yields null without opening a stream, the same result as a failed read.
		if(file.exists()){
		FileInputStream fs = new FileInputStream(file);  
		ObjectInputStream input = new ObjectInputStream(fs);  
		result= input.readObject();  
		input.close();
		}
    	} catch(Exception ex) {   
    			}
    	return result;
    }

}
