/*
 * Runs one timestamp exchange per dofinal call, configured through setters: type "1" requests a
 * timestamp and type "2" verifies one. Both build the same query with grnTsaRequest from datafile
 * or data, then send it through SRSocket. A request stores its response in tsrData and resbyte and
 * writes it to disk with SaveTsrFile. A verify reads tsrData back, so a request or a setTsrData
 * call must come first.
 */
package ts.client;

import java.io.File;

public class TsaClient {
	 private String type;
	 private String datafile;
	 private byte[] data;
	 private File responsefile;
	 private int arithflag;
	 private int randflag;
	 private String version;
	 private String tsrDir = "";
	 private String tsrName ="";
	 private String ip="";
	 private int port;
	 private tool hex = null;
	 private String hexstring="";
	 private byte[] reqbyte;
	 private byte[] resbyte;
	 private String centerflag;
	 private int certReq;
	 private byte[] tsrData;
	 /**
	  * ip "0" and port 0 are treated as unset by dofinal. tsrName defaults to ts.tsr in the
	  * working directory, and arithflag 0 makes request building throw until a flag is set.
	  */
	 public TsaClient(){
		 type = "-1";
		 randflag = 0;
		 arithflag = 0;
		 version = "1";
		 hex = new tool();
		 tsrDir = "";
		 tsrName = "ts.tsr";
		 datafile = null;
		 responsefile = null;
		 ip = "0";
		 port = 0;
		 reqbyte = null;
		 resbyte = null;
	 }
	 public byte[] getTsrData() {
		return tsrData;
	}
	public void setTsrData(byte[] tsrData) {
		this.tsrData = tsrData;
	}
	public int getCertReq() {
		return certReq;
	}
	public void setCertReq(int certReq) {
		this.certReq = certReq;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getCenterflag() {
		return centerflag;
	}
	public void setCenterflag(String centerflag) {
		this.centerflag = centerflag;
	}
	public byte[] getReqbyte() {
		return reqbyte;
	}
	public byte[] getResbyte() {
		return resbyte;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public File getResponsefile() {
		return responsefile;
	}
	public void setResponsefile(File responsefile) {
		this.responsefile = responsefile;
	}
	public int getArithflag() {
		return arithflag;
	}
	public void setArithflag(int arithflag) {
		this.arithflag = arithflag;
	}
	public int getRandflag() {
		return randflag;
	}
	public void setRandflag(int randflag) {
		this.randflag = randflag;
	}
	public tool getHex() {
		return hex;
	}
	public void setHex(tool hex) {
		this.hex = hex;
	}
	public String getHexstring() {
		return hexstring;
	}
	public void setHexstring(String hexstring) {
		this.hexstring = hexstring;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTsrDir() {
		return tsrDir;
	}
	public void setTsrDir(String tsrDir) {
		this.tsrDir = tsrDir;
	}

	public String getTsrName() {
		return tsrName;
	}

	public void setTsrName(String tsrName) {
		this.tsrName = tsrName;
	}

	public String getDatafile() {
		return datafile;
	}
	public void setDataFile(String datafile) {
		this.datafile = datafile;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public boolean dofinal() throws Exception{
		boolean flag = false;
		System.out.println("in TsaClient method ----dofinal");
		byte[] requestfile = null;
		grnTsaRequest Tra = new grnTsaRequest();
		Tra.setArithflag(arithflag);
		Tra.setRandflag(randflag);
		Tra.setVersion(version);
		// A data file takes priority over in-memory data; with neither set, genRequest throws.
		if(datafile!=null){
			Tra.setFile(new File(datafile));
		}
		else if(data!=null){
			Tra.setInData(data);
		}
		requestfile = Tra.genRequest();
		// This is checked after the request is built, so a missing server is only reported after
		// the data has been read and hashed.
		if(ip.equals("0")||port==0){
			throw new Exception("未设置服务器ip、端口");
		}
		if(type.equals("1")){
			//请求
			byte[] Servermessage = null;
			SRSocket send=new SRSocket(ip,port,requestfile);
			
			Servermessage=send.SRMessage(1);
			// The first byte of the reply is a status, where 0 means success, and the rest is the
			// response. For example, reply {0, 5, 7} gives true and {5, 7}, while an empty reply
			// gives false and an empty response.
			if(Servermessage.length > 0 && Servermessage[0] == 0){
				System.out.println("时间戳请求成功");
				flag = true;
			}else{
				flag = false;
			}

			byte[] responsemessage=new byte[Math.max(Servermessage.length-1, 0)];
			System.arraycopy(Servermessage, Math.min(1, Servermessage.length), responsemessage, 0, responsemessage.length);
			reqbyte = requestfile;
			resbyte = responsemessage;	
			// The remainder is kept and saved to disk even when the status byte is not 0.
			this.setTsrData(responsemessage);
			
			SaveTsrFile savefile = new SaveTsrFile();
			savefile.SavaTsrFile(tsrDir, this.getTsrName(), responsemessage);
		}
		else if(type.equals("2")){
			//验证
			System.out.println("类型为验证");
			//验证文件时验证原文文件、响应
			byte[] responsedata = this.getTsrData();
			if(responsedata==null||responsedata.length<1){
				throw new Exception("未设置待验证时间戳数据");
			}else{
				byte[] Servermessage=null;
				
				// The query is rebuilt for each call, so with a non-zero randflag it carries fresh
				// random bytes rather than the ones sent with the original request.
				SRSocket send=new SRSocket(ip,port,requestfile,responsedata);
				send.setCenterflag(this.centerflag);
				Servermessage=send.SRMessage(2);
				
				String result=new String(Servermessage);
				System.out.println("the result is: "+result);
				// Only a body that is exactly the string y counts as verified; it is decoded with
				// the platform default charset.
				if(result.equals("y")){
					flag=true;
				}else{
					flag=false;
				}
			}
		}else{
			throw new Exception("类型输入错误");
		}
		return flag;
	}
	/**
	 * Runs a demo against a local server: it requests a timestamp over SHA-1 with random bytes,
	 * verifies it with the same data, then prints the query and the response as hex.
	 */
	public static void main(String[] args) throws Exception {
		
		TsaClient tsa = new TsaClient();
		tsa.setType("1");
		tsa.setArithflag(2);
		tsa.setIp("127.0.0.1");
		tsa.setPort(7777);
		byte[]data = null;
		String dataStr = "test data";
		data = dataStr.getBytes();
		tsa.setData(data);
		tsa.setVersion("1");
		tsa.setRandflag(1);
		tsa.setCertReq(1);
		boolean flag1 = tsa.dofinal();
		if(flag1){
			System.out.println("申请成功");
		}else{
			System.out.println("申请失败");
		}
		
		byte[] tsrData = tsa.getTsrData();
		tsa.setTsrData(tsrData);
		tsa.setData(data);
		tsa.setType("2");
		boolean readFlag = tsa.dofinal();
		if(readFlag){
			System.out.println("验证成功");
		}else{
			System.out.println("验证失败");
		}

		byte[] test = null;
		test = tsa.getReqbyte();
		System.out.println("原文摘要数据：");
		System.out.println(tsa.getHex().byte2hex(test));
		test = tsa.getTsrData();
		System.out.println("时间戳响应数据:");
		System.out.println(tsa.getHex().byte2hex(test));
	}
}
