/*
 * Builds time-based IDs: a 12-digit yyMMddHHmmss stamp followed by a 6-digit per-second counter,
 * so the first ID in a second ends in 000001 and is 18 digits long. Both array methods synchronize
 * on the class and share the static stamp and counter, so numeric and string IDs come from one
 * sequence.
 */
package belvorix.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IDGenerater {

	/**
	 * SimpleDateFormat and DecimalFormat keep mutable state, and these shared instances are used
	 * only inside the class-synchronized methods.
	 */
	private final static SimpleDateFormat df=new SimpleDateFormat("yyMMddHHmmss");
	
	private final static  DecimalFormat df1 = new DecimalFormat("000000");

	private static String currentUseTime;
	
	/**
	 * Next counter value for currentUseTime. It resets to 1 whenever the formatted second changes.
	 */
	private static int sequence;
	
	public synchronized static BigDecimal[] generaterNumberID(int capacity){
		String currentTime=df.format(new Date());
		if(currentUseTime==null || !currentUseTime.equals(currentTime)) {
			currentUseTime=currentTime;
			sequence=1;
		}
		if(capacity==1){
			return new BigDecimal[] {new BigDecimal(currentTime.concat(df1.format(sequence++)))};
		} else {
			BigDecimal[] rb=new BigDecimal[capacity];
			for(int i=0;i<rb.length;i++){
				// Throws once the counter would need seven digits. IDs already built in this call
				// are discarded, but the counter stays advanced.
				if(sequence>999999){
					throw new RuntimeExceptionHandler("产生ID时超过了每秒999999个，不能继续生成ID");
				}
				rb[i]=new BigDecimal(currentTime.concat(df1.format(sequence++)));
			}
			return rb;
		}
	}
	
	public synchronized static String[] generaterStringID(int capacity){
		String currentTime=df.format(new Date());
		if(currentUseTime==null || !currentUseTime.equals(currentTime)) {
			currentUseTime=currentTime;
			sequence=1;
		}
		if(capacity==1){
			return new String[] {currentTime.concat(df1.format(sequence++))};
		} else {
			String[] rb=new String[capacity];
			for(int i=0;i<rb.length;i++){
				if(sequence>999999){
					throw new RuntimeExceptionHandler("产生ID时超过了每秒999999个，不能继续生成ID");
				}
				rb[i]=currentTime.concat(df1.format(sequence++));
			}
			return rb;
		}
	}
	
	/**
	 * Returns the single element of a one-ID request.
	 */
	public static String generaterStringID() {
		return generaterStringID(1)[0];
	}
	
	public static BigDecimal generaterNumberID() {
		return generaterNumberID(1)[0];
	}
}
