/*
 * Wraps a native hash library, loaded as ms249_client when the class is first used. getresultMs249
 * hashes inputs of up to and including 12800 bytes with createContext and dofinal1, and longer
 * inputs in fragments. Each native call receives the array returned by the previous call.
 */
package ts.client;

public class ms249_java_client{
    static {
        System.loadLibrary("ms249_client");
    }
    
    public native byte[] createContext(byte[] hash);
    public native byte[] update(byte[] msg, long conlen, byte[]hash);
    public native byte[] dofinal(byte[] hash);
    public native byte[] dofinal1(byte[]msg,long conlen, byte[]hash);
    
    public byte[] getresultMs249(byte[] ms_in){// 摘要

	byte[] hash;
	int fragmentlen = 12800; 
	long conlen = ms_in.length; 
	if(conlen > fragmentlen){
                hash = this.ThreeStep(ms_in,fragmentlen);
        }
        else{ 
                hash = this.OneStep(ms_in);
        }
	return hash;
    }
    
    /**
     * Feeds full 12800-byte fragments, then the remainder, then calls dofinal. For example, 30000
     * bytes gives j 2 and left 4400, so updates of 12800, 12800 and 4400. A length that is an
     * exact multiple of 12800 still makes a final update of length 0. A null from update stops
     * early and returns null.
     */
    public byte[] ThreeStep(byte[] ms_in,int fragmentlen){//分段
    	System.out.println("三次调用");
	byte[] hash = new byte[64]; 
	int tmp=0;
	byte[] tmpdata = new byte[fragmentlen];
	int i=0;
	long conlen = ms_in.length; 
	long j = conlen/fragmentlen;
	long left = conlen%fragmentlen;
	
	hash = this.createContext(hash);
	long le = 0;
	for(i=0;i<j;i++){
		le += fragmentlen;
		for(tmp = 0;tmp<fragmentlen;tmp++)
	    	tmpdata[tmp] = ms_in[i*fragmentlen+tmp];
		hash = this.update(tmpdata,fragmentlen,hash);
		if(hash == null){
			System.out.println("length error");
			return hash;
		}
	}
	le += left;
	for(tmp=0;tmp<left;tmp++)
		tmpdata[tmp] = ms_in[i*fragmentlen+tmp];
	hash = this.update(tmpdata,left,hash);
	if(hash == null){
		System.out.println("length error");
		return hash;
	}
	System.out.println("the final length is "+le);
	System.out.println("last call update");
        hash = this.dofinal(hash);
	return hash;
    }
    
    public byte[] OneStep(byte[] ms_in){	//一次													
    	System.out.println("一次调用");
	byte[] hash = new byte[64]; 
	
	hash = this.createContext(hash);
	hash = this.dofinal1(ms_in, ms_in.length, hash);
	return hash;
    }
}
