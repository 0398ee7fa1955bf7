/*
 * Hashes input with one of three algorithms chosen by an integer flag and puts a fixed byte prefix
 * for that algorithm in front of the hash. CreateDigIdenByte is the entry point. It gets the raw
 * hash from one of the two digest helpers or from the native ms249 client, then copies it after
 * the prefix.
 */
package ts.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Dig {
	public static final byte fixSha1[] = {(byte)0x30, (byte)0x21, (byte)0x30, (byte)0x09 ,(byte)0x06, (byte)0x05, (byte)0x2b, (byte)0x0e, 
		(byte)0x03, (byte)0x02, (byte)0x1a, (byte)0x05, (byte) 0x00, (byte)0x04, (byte)0x14};
	public static final byte fixMs249[] = {(byte)0x30, (byte)0x51, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x2a, (byte)0x81,
		(byte)0x1c, (byte)0x81, (byte)0x45, (byte)0x01, (byte)0x87, (byte)0x68, (byte)0x07, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x40};
	public static final byte fixMd5[] = {(byte)0x30, (byte)0x20, (byte)0x30, (byte)0x0c, (byte)0x06, (byte)0x08, (byte)0x2a, (byte)0x86,
		(byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x02, (byte)0x05, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x10};
	public byte[] getresultSha1(byte[] data) throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("SHA");
		return md.digest(data);
	}
	public byte[] getresultmd5(byte[] data) throws NoSuchAlgorithmException{
		MessageDigest md = MessageDigest.getInstance("md5");
		return md.digest(data);
	}
	/**
	 * Flag 1 uses the native ms249 client, 2 uses SHA-1 and 3 uses MD5; any other value throws.
	 * Idenlen is prefix length plus digest length: SHA-1 gives 15 + 20 = 35, MD5 gives 18 + 16 =
	 * 34, and ms249 gives 19 + 64 = 83.
	 */
	public byte[] CreateDigIdenByte(int arithflag,byte[] data2) throws Exception{
		System.out.println("in Dig method ---CreateDigIdenByte");
		int Idenlen = 0;
		byte fixConstruct[] = null;
		byte digresult[] = null;
		if(arithflag==1){
			System.out.println("set arithflag"+arithflag+"----ms249");
			fixConstruct = Dig.fixMs249;
			// Any Exception from the native hash is replaced by a new Exception, so the original
			// cause is not passed on.
			try{
				ms249_java_client ms249 = new ms249_java_client();
				digresult = ms249.getresultMs249(data2);
				Idenlen = 83;
			}catch(Exception e){
				throw new Exception("fuck lp");
			}
		}else if(arithflag==2){
			System.out.println("set arithflag"+arithflag+"----Sha1");
			fixConstruct = Dig.fixSha1;
			digresult = this.getresultSha1(data2);
			Idenlen = 35;
		}else if(arithflag==3){
			System.out.println("set arithflag"+arithflag+"----md5");
			fixConstruct = Dig.fixMd5;
			digresult = this.getresultmd5(data2);
			Idenlen = 34;
		}else{
			System.out.println("算法设置错误");
			throw new Exception("算法设置错误");
		}
		
		byte IdenByte[] = new byte[Idenlen];
		int i = 0,j = 0;
		for(i = 0;i<fixConstruct.length;i++){
			IdenByte[i] = fixConstruct[i];
		}
		// The digest starts right after the prefix, so the result reads prefix then hash with no
		// gap.
		j = fixConstruct.length;
		for(i=0;i<digresult.length;i++){
			IdenByte[j] = digresult[i];
			j++;
		}
		System.out.println("exit Dig method ---CreateDigIdenByte");
		return IdenByte;
	}
}
