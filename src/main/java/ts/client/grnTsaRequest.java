/*
 * Assembles a timestamp query from the version field from Version, the prefixed digest from Dig
 * and the optional random field from RandByte. Setters supply the flags, the version and either a
 * file or in-memory data before genRequest is called.
 */
package ts.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class grnTsaRequest {
	private int randflag;
	private int arithflag;
	private File file;
	private byte[] inData;
	public byte[] getInData() {
		return inData;
	}

	public void setInData(byte[] inData) {
		this.inData = inData;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	private String version;
	private int finaltlen;

	private byte[] content;
	 public String getDestString() {
		return destString;
	}
	public void setDestString(String destString) {
		this.destString = destString;
	}
	private String destString="";
	public grnTsaRequest(){
		 randflag = 0;
		 arithflag = 0;
		 version = "1";
		 finaltlen = 0;
		 inData = null;
	}
	public int getRandflag() {
		return randflag;
	}

	public void setRandflag(int randflag) {
		this.randflag = randflag;
	}

	public int getArithflag() {
		return arithflag;
	}

	public void setArithflag(int arithflag) {
		this.arithflag = arithflag;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * The output is 0x30, one length byte, then the version, digest and random fields in that
	 * order. With SHA-1 and random bytes the length is 3 + 35 + 10 = 48, so the array is 50 bytes
	 * and its second byte holds 48.
	 */
	public byte[] genRequest() throws Exception{
		byte[] verbyte = null;
		Version ver = new Version();
		verbyte = ver.CreateVerByte(version);
		finaltlen = verbyte.length;
		if(file!=null)
		{	
			System.out.println("使用原文路径");
			InputStream in = new FileInputStream(file);
			content = new byte[(int)file.length()];
			in.read(content);
			in.close();
		}
		else if(inData!=null)
		{
			content = inData;
		}
		else{
			throw new Exception("获取不到原文数据");
		}
		
		byte[] arithbyte = null;
		
		Dig dig = new Dig();
		arithbyte = dig.CreateDigIdenByte(arithflag,content);
		finaltlen += arithbyte.length;

		byte[] randbyte = null;
		RandByte randby = new RandByte();
		randbyte = randby.createRandByte(randflag);
		finaltlen += randbyte.length;
		byte[] finalresult = new byte[finaltlen+2];
		System.out.println("the final length is "+finaltlen);
		finalresult[0]=0x30;
		// Only the low 8 bits of the length are stored. The largest case, ms249 with random bytes,
		// totals 3 + 83 + 10 = 96.
		finalresult[1]=(byte)finaltlen;
		int i = 0, j = 2;
		for(i = 0;i<verbyte.length;i++){
			finalresult[j] = verbyte[i];
			j++;
		}
		for(i = 0;i<arithbyte.length;i++){
			finalresult[j] = arithbyte[i];
			j++;
		}
		for(i = 0;i<randbyte.length;i++){
			finalresult[j] = randbyte[i];
			j++;
		}
		return finalresult;
	}
}
