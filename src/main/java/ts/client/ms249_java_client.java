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

	byte[] hash = new byte[64]; 
	byte[] message = ms_in; 
	int frementlong = 12800; 
	long conlen = message.length; 
	if(conlen > frementlong){
                hash = this.ThreeStep(message,frementlong);
        }
        else{ 
                hash = this.OneStep(ms_in);
        }
	return hash;
    }
    
    public byte[] ThreeStep(byte[] ms_in,int frementlong){//分段
    	System.out.println("三次调用");
	byte[] hash = new byte[64]; 
	byte[] message = ms_in;
	int tmp=0;
	byte[] tmpdata = new byte[frementlong];
	int i=0;
	long conlen = message.length; 
	long j = conlen/frementlong;
	long left = conlen%frementlong;
	
	hash = this.createContext(hash);
	long le = 0;
	for(i=0;i<j;i++){
		le += frementlong;
		for(tmp = 0;tmp<frementlong;tmp++)
	    	tmpdata[tmp] = ms_in[i*frementlong+tmp];
		hash = this.update(tmpdata,frementlong,hash);
		if(hash == null){
			System.out.println("length error");
			return hash;
		}
	}
	le += left;
	for(tmp=0;tmp<left;tmp++)
		tmpdata[tmp] = ms_in[i*frementlong+tmp];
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
	byte[] message = ms_in; 
	
	hash = this.createContext(hash);
	hash = this.dofinal1(message, message.length, hash);
	return hash;
    }
}
