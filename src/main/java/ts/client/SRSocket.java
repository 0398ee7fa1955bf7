/*
 * Sends a timestamp query or a verify request as a raw HTTP/1.1 POST over a plain socket and
 * returns the response body. The constructors or setters supply ip, port and message, plus
 * response for verification. SRMessage then calls genReqRequest or genVerifyRequest, which leave
 * the full request bytes in the request field. It writes those bytes and reads until the
 * Content-Length body has arrived.
 */
package ts.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class SRSocket {
	private String serverName="tsa";
	private String ip;
	private int port;
	private byte[] message;
	private byte[] response;
	private byte[] request;
	private String centerflag;
	
	public String getCenterflag() {
		return centerflag;
	}
	public void setCenterflag(String centerflag) {
		this.centerflag = centerflag;
	}
	public SRSocket(String ip,int port,byte[] message){
		this.ip=ip;
		this.port=port;
		this.message=message;
	}
	public SRSocket(String ip,int port,byte[] message,byte[] response){
		this.ip=ip;
		this.port=port;
		this.message=message;
		this.response=response;
	}
	public byte[] getResponse() {
		return response;
	}
	public void setResponse(byte[] response) {
		this.response = response;
	}
	public byte[] getMessage() {
		return message;
	}
	public void setMessage(byte[] message) {
		this.message = message;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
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
	public SRSocket(){
		this.ip=null;
		this.port=0;
	}
	
	/**
	 * The body is message immediately followed by response. Their lengths go in the query string
	 * so the receiver can split them, and centerflag is sent as verify_type; both arrays must be
	 * non-null.
	 */
	public byte[] genVerifyRequest(){
		//时间戳验证请求
		StringBuffer request=new StringBuffer();
		int contentLen=this.message.length+this.response.length;
		request.append("POST /"+this.serverName+"?tsq_len="+message.length+"&tsr_len="+response.length+"&verify_type="+centerflag+" HTTP/1.1\r\n");
		request.append("User-Agent: jar\r\n");
		request.append("Host: "+this.ip+":"+port+"\r\n");
		request.append("Content-Type: application/timestamp-verify\r\n");
		request.append("Accept: application/timestamp-reply,application/timestamp-response\r\n");
		request.append("Content-Length: "+contentLen+"\r\n\r\n");
		System.out.println(request.toString());
		byte[] bRequest=request.toString().getBytes();
		this.request=new byte[bRequest.length+contentLen];
		System.arraycopy(bRequest, 0, this.request, 0, bRequest.length);
		System.arraycopy(message, 0, this.request, bRequest.length, message.length);
		System.arraycopy(response, 0, this.request, bRequest.length+message.length, response.length);
		return this.request;
	}
	/**
	 * For a query, the body is just message and there is no query string.
	 */
	public byte[] genReqRequest(){
		//时间戳请求
		StringBuffer request=new StringBuffer();
		int contentLen=message.length;
		request.append("POST /"+this.serverName+" HTTP/1.1\r\n");
		request.append("User-Agent: jar\r\n");
		request.append("Host: "+this.ip+":"+port+"\r\n");
		request.append("Content-Type: application/timestamp-query\r\n");
		request.append("Accept: application/timestamp-reply,application/timestamp-response\r\n");
		request.append("Content-Length:"+contentLen+"\r\n\r\n");
		byte[] bRequest=request.toString().getBytes();
		this.request=new byte[bRequest.length+contentLen];
		System.arraycopy(bRequest, 0, this.request, 0, bRequest.length);
		System.arraycopy(message, 0, this.request, bRequest.length, message.length);
		return this.request;
	}
	/**
	 * Type 1 sends a query and type 2 a verification; any other type throws before a socket is
	 * opened. The method returns only the bytes after the blank line that ends the headers.
	 */
	public byte[] SRMessage(int type)throws Exception{
		if(this.ip==null){
			throw new Exception("ip is not set");
		}else if(this.port==0){
			throw new Exception("p1ort is not set");
		}else if(this.message.length==0){
			throw new Exception("message length is not set");
		}
		
		if(type==1){
			genReqRequest();
		}else if(type==2){
			genVerifyRequest();
		}else{
			throw new Exception("请求类型设置错误");
		}
		Socket socket=new Socket(ip,port);
		OutputStream os=socket.getOutputStream();
		InputStream is=null;
		os.write(request);
		
		int recvBytes=1024;
		byte[] recvContent=new byte[1024];
		byte[] recvBuf=new byte[1024];
		
		int offset = 0;
		boolean readFirst = false;
		int headEnd = 0;
		int contentLength = 0;
		while(recvBytes>0){
			// Compares against the size of the last single read, not the total, so it fires only
			// when one read held exactly the whole message or the whole body. The usual exit is
			// the offset check at the bottom of the loop.
			if (headEnd + 4+ contentLength==recvBytes||contentLength==recvBytes) {
				System.out.println("读取完毕，退出");
				break;
			}
			System.out.println("准备读取数据");
			is=socket.getInputStream();
			recvBytes=is.read(recvBuf);
			if(recvBytes<=0){
				break;
			}
			// Grows the buffer to at least twice its size so a response of any length fits; for
			// example, 1024 bytes held plus a 500-byte read grows it to 2048.
			if (offset + recvBytes > recvContent.length) {
				recvContent = Arrays.copyOf(recvContent, Math.max(recvContent.length * 2, offset + recvBytes));
			}
			System.arraycopy(recvBuf, 0, recvContent, offset, recvBytes);
			offset += recvBytes;
			System.out.println("读取报文长度：" + recvBytes);
			if(!readFirst){
				// The headers are parsed only once, from the data received so far, so the blank
				// line must be in the first read.
				headEnd = new String(recvContent, 0, offset).indexOf("\r\n\r\n");
				
				String headers = new String(recvContent, 0, headEnd);
				System.out.println(headers);

				readFirst = true;
				
				int contentLengthBegin = headers.indexOf("Content-Length: ") + "Content-Length: ".length();
				char[] chLength = new char[10];
				int h = 0;
				// Copies the value up to the carriage return after the exact text "Content-Length:
				// ". A value longer than 10 characters throws.
				while (contentLengthBegin<headEnd && headers.charAt(contentLengthBegin) != '\r') {
					if (h >= chLength.length) {
						throw new Exception("Content-Length is invalid");
					}
					chLength[h++] = headers.charAt(contentLengthBegin++);
				}
				char[] chLengthNew = new char[h];
				for(int z = 0; z<h; z++){
					chLengthNew[z] = chLength[z];
				}
				contentLength = Integer.parseInt(new String(chLengthNew));
				if (contentLength < 0) {
					throw new Exception("Content-Length is invalid");
				}
				System.out.println("响应报文体长度：" + contentLength);
			}
			// Stops once the bytes after the 4-byte terminator cover the body; with headEnd 100
			// and contentLength 50, offset must reach 154.
			if (readFirst && offset - headEnd - 4 >= contentLength) {
				break;
			}
		}
		
		os.close();
		is.close();
		socket.close();
		
		// Rejects a reply that ended before the full body arrived. Bytes received past
		// Content-Length are dropped.
		if (headEnd < 0 || contentLength < 0 || contentLength > offset - headEnd - 4) {
			throw new Exception("response body is incomplete");
		}
		byte[] bodyContent = new byte[contentLength];
		System.arraycopy(recvContent, headEnd + 4, bodyContent, 0, contentLength);
		return bodyContent;
	}
}
