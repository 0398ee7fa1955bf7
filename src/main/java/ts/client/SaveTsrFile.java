/*
 * Writes response bytes to a file named by a directory and a file name, adding a separator to the
 * directory when needed and overwriting any existing file.
 */
package ts.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveTsrFile {
	public void SavaTsrFile(String tsrDir,String tsrName,byte[] message) throws Exception{
		if(tsrDir!=null&&(!tsrDir.equals(""))&&!tsrDir.endsWith("\\")&&!tsrDir.endsWith("/")){
			tsrDir+="/";
		}
		File tsr = new File(tsrDir+tsrName);
		// This check is skipped for an empty directory, because a bare name has a null
		// getParentFile() and the file goes to the working directory.
		if (tsrDir != null&& (!tsrDir.equals("")) && !tsr.getParentFile().exists()) {
			System.out.println("响应文件路径不存在");
			throw new Exception("响应文件路径不存在");
		}
		if (!tsr.exists()) {
			tsr.createNewFile();
		}
		OutputStream out = new FileOutputStream(tsr);
		out.write(message);
		out.close();
	}
}
