/*
 * Static helpers that turn text into typed values by FieldType code, parse and format dates in
 * three fixed patterns, hash text to hex MD5, trim or pad BigDecimal fractions by editing their
 * string form, and read streams into numbers or UTF-8 text. Every date helper gets a fresh
 * SimpleDateFormat from getDf, getDf1 or getDf2, so no formatter is shared between calls or
 * threads. The text "null" counts as a missing value in convert and convertToDate.
 */
package belvorix.util;

import belvorix.query.FieldType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StaticFunction {
	/**
	 * Compared with equals, so only lowercase "null" is treated as missing.
	 */
	public static final String nullstr = "null";
	
	private static SimpleDateFormat getDf(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	private static SimpleDateFormat getDf1(){
		return new SimpleDateFormat("yyyy-MM-dd");
	}
	
	private static SimpleDateFormat getDf2(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
	
	/**
	 * Returns null for null input whatever the type; unhandled type codes return the text
	 * unchanged, like STRING.
	 */
	public static Object convert(int type, String obj){
		
		//空值不转换,直接返回
		if(obj == null) return obj;
		
		switch(type){
		case FieldType.STRING: //字符串
			return obj;
			
		case FieldType.NUMBER: //数字
			// Empty or "null" text gives null; otherwise parsing is retried after trimming, so "
			// 12.5 " becomes 12.5 while "12a" throws.
			if(obj.equals("") || obj.equals(nullstr)) return null;
			else{
				try{
					return new BigDecimal(obj);
				}catch(NumberFormatException nfe){
					//去空格再试
					obj = obj.trim();
					try{
						return new BigDecimal(obj);
					}catch(NumberFormatException nfe1){
						//还不行就抛异常
						throw new RuntimeExceptionHandler("字符串[" + obj + "]转换数字格式错误");
					}
				}								
			}
			
		// Matching ignores case except for "null", so "NULL" and "no" both give TRUE.
		case FieldType.BOOLEAN: //布尔
			/**
			 * 以下字符串转换为false
			 * ""
			 * "N"  
			 * "false" 
			 * "否" 
			 * "0" 
			 * "null"
			 * 其他的字符串都转换为true
			 */	
			if(obj.equals("") || obj.equalsIgnoreCase("N") || obj.equalsIgnoreCase("false") ||
				obj.equalsIgnoreCase("否") || obj.equalsIgnoreCase("0") || obj.equals(nullstr)
			) return Boolean.FALSE;
			else return Boolean.TRUE;
			
		// Non-empty text goes to convertToDate, where its length picks the pattern.
		case FieldType.DATETIME: //日期
			/**
			 * 以下字符串转换为null:
			 * "null"
			 * ""
			 */
			if(obj.equals("") || obj.equals(nullstr)) return null;
			else{
				//转换日期
				return convertToDate(obj);
			}
									
		default: 
			return obj;
		}			
	}
	
	/**
	 * Hashes the UTF-8 bytes of the input into a 32-character lowercase hex string; null input
	 * fails at getBytes.
	 */
	public static String MD5(String inStr) {
		MessageDigest md5 = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			throw new RuntimeExceptionHandler(e);
		}

		// 将数据源转换为字节数组(UTF-8)
		byte[] byteArray = inStr.getBytes(java.nio.charset.StandardCharsets.UTF_8);

		// 计算md5运算的结果
		byte[] md5Bytes = md5.digest(byteArray);
		// 将以字节为单位的结果，以十六进制的形式放到StringBuffer对象中
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns the signed byte -1 into 255, and the padding below makes 10 print as
			// "0a", keeping two hex digits per byte.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		
		// 将处理后的结果返回
		return hexValue.toString();
	}
	
	/**
	 * 把日期字符串转换为Timestamp类型的日期
	 */
	public static Timestamp convertToDate(String dateStr)
	{		
		try{
			// Only length selects the pattern: 10 characters use yyyy-MM-dd, 19 the full pattern,
			// 16 the minute pattern; an empty string falls to the error branch.
			if (dateStr == null || dateStr.equals(nullstr)) return null;
			
			//如果传入的字符串是日期型,用此语句转换
			if(dateStr.length() == 10)
				return new Timestamp(getDf1().parse(dateStr).getTime());
			
			//如果传入的字符串是日期时间型,用此语句转换
			else if(dateStr.length() == 19)
				return new Timestamp(getDf().parse(dateStr).getTime());
			
			//如果传入的字符串是 “yyyy-MM-dd HH:mm"
			else if(dateStr.length() == 16)
				return new Timestamp(getDf2().parse(dateStr).getTime());

			//格式不支持,抛出异常
			else throw new RuntimeExceptionHandler("["+dateStr+"]日期格式错误，只支持【yyyy-MM-dd】和【yyyy-MM-dd HH:mm:ss】和【yyyy-MM-dd HH:mm】");
		}
		catch (Exception ex)
		{
			// Catches everything from the try, including the unsupported-format error above, and
			// rewraps it with class, method and input.
			throw new RuntimeExceptionHandler("StaticFunction","convertToDate",dateStr,ex);
		}
	}
	
	/**
	 * TimeStamp类型的日期转换为"yyyy-MM-dd"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToShortString(Timestamp date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf1().format(date);
	}
	
	/**
	 * Date类型的日期转换为"yyyy-MM-dd"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToShortString(Date date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf1().format(date);
	}
	
	/**
	 * java.sql.Date类型的日期转换为"yyyy-MM-dd"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToShortString(java.sql.Date date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf1().format(date);
	}
	
	/**
	 * TimeStamp类型的日期转换为"yyyy-MM-dd HH:mm:ss"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToString(Timestamp date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf().format(date);
	}
	
	/**
	 * Date类型的日期转换为"yyyy-MM-dd HH:mm:ss"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToString(Date date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf().format(date);
	}
	
	/**
	 * java.sql.Date类型的日期转换为"yyyy-MM-dd HH:mm:ss"格式的日期字符串,如果参数为null,返回""
	 */
	public static String dateToString(java.sql.Date date){
		//如果是空，返回空串
		if (date==null) { return ""; }

		//如果不是空，返回日期串
		return getDf().format(date);
	}
	
	/**
	 * 去掉大数字小数部分末尾的“0”
	 */
	public static BigDecimal cutBigDecimal(BigDecimal number){
		// Works on the string form; a value with no '.' such as 120 is returned as is, so its
		// zeros stay.
		String s = number.toString();
		if (s.indexOf(".")<0)
			return number;
		StringBuffer ss = new StringBuffer(s.substring(s.indexOf(".")));

		int Index;
		// Scans back from the end over '0' characters; it stops at the '.' at index 0 at the
		// latest.
		for (Index = ss.length()-1; ss.charAt(Index) == '0'; Index--)
			;
		if (Index+1!=ss.length())
		{
			ss.replace(Index+1,ss.length(),"");
			// For 12.3400 the fraction .3400 shrinks to .34, giving 12.34; for 5.00 only '.'
			// remains and is dropped, giving 5.
			return new BigDecimal(s.substring(0,s.indexOf(".")) + (ss.toString().equals(".")?"":ss.toString()));
		}
		else
			return new BigDecimal(s);
	}
	
	/**
	 * 把流中各字节的十六进制文本拼接后转换为大数字
	 */
	public static BigDecimal binarytoBigDecimal(InputStream i_stream)	throws IOException, Exception
	{
		try
		{
			StringBuffer s = new StringBuffer("");
			int a;
			// Each byte becomes two hex digits, so bytes 0x01 0xFF give "01ff", which is 511; an
			// empty stream leaves an empty string that BigInteger rejects.
			while ((a = i_stream.read())!=-1)
				s.append(String.format("%02x", a));

			// The parsed value is an integer, so cutBigDecimal returns it unchanged.
			return (cutBigDecimal(new BigDecimal(new java.math.BigInteger(s.toString(), 16))));
		}
		catch (IOException io)
		{
			// Both catches rethrow the exception unchanged.
			throw io;
		}
		catch (Exception ex)
		{
			throw ex;
		}		
	}
	
	/**
	 * 把流的内容读取为字符串
	 */
	public static String binarytoString(InputStream i_stream) throws Exception
	{
		try
		{
			// Chunks are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 64-byte reads still decodes whole.
			byte[] b = new byte[64];
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			int len;
			while ((len = i_stream.read(b))!=-1)
				s.write(b, 0, len);
			
			return (s.toString("UTF-8"));
		}
		catch (IOException io)
		{
			throw io;
		}
		catch (Exception ex)
		{
			throw ex;
		}		
	}
	
	/**
	 * 把传入的大数字用“0”填充小数点后长度为fillNumber
	 */
	public static BigDecimal fillZero(BigDecimal number, int fillNumber){
		int i;
		String s = number.toString();
		
		//没有小数的情形
		StringBuffer ssb;
		if (s.indexOf(".")<0){	
			// An integer gets a '.' first, so 7 with fillNumber 2 becomes 7.00; with 0 or less it
			// becomes "7.", which parses back as 7.
			ssb = new StringBuffer(s);				
			ssb.append(".");
		} else {
			// The substring length counts the '.', hence the +1; for 1.5 with fillNumber 3 this
			// leaves 2 zeros to add, giving 1.500.
			fillNumber = fillNumber - s.substring(s.indexOf(".")).length()+1;
			// Already at least fillNumber fraction digits: returned unchanged.
			if(fillNumber<=0){
				return number;
			} else {
				ssb = new StringBuffer(s);
			}
		}
		for(i=0;i<fillNumber;i++){
			ssb.append("0");
		}
			
		return new BigDecimal(ssb.toString());
	}
	/**
	 * 获取异常堆栈信息的详细信息
	 * @param e
	 * @return
	 */
	public static String getFullException(Exception e){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		// Prints the stack trace into memory; baos.toString decodes it with the platform default
		// charset.
		e.printStackTrace(ps);
		
		return baos.toString();
	} 	
}
