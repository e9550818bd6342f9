/*
 * Numeric and string helpers: BigDecimal rounding, a float remainder, one-decimal formatting,
 * simple pattern checks and evaluation of a cubic Bezier curve.
 */
package media.video.music.slideshow.effect.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import media.video.music.slideshow.effect.tool.LogUtil;

public class MathUtil {

	public static double roundDouble(double d, int unitPlaces, int mode) {
		// new BigDecimal(d) keeps the exact binary value. So 2.675 rounded HALF_UP to 2 places
		// gives 2.67, because the stored double lies just below 2.675.
		BigDecimal bigDecimal = new BigDecimal(d);
		bigDecimal = bigDecimal.setScale(unitPlaces, mode);
		return bigDecimal.doubleValue();
	}

	public static float roundFloat(float f, int unitPlaces, int mode) {
		BigDecimal bigDecimal = new BigDecimal(f);
		bigDecimal = bigDecimal.setScale(unitPlaces, mode);
		return bigDecimal.floatValue();
	}

	public static float floatRemainder(float dividend, float divisor) {
		// A non-positive divisor or a negative dividend gives 0. Example: 7.5 and 2 give quotient
		// 3.75, whole part 3, remainder 7.5 - 6 = 1.5.
		if (divisor <= 0 || dividend < 0)
			return 0f;
		float quotient = dividend / divisor;
		int wholeTimes = (int) quotient;
		float remainder = dividend - (wholeTimes * divisor);
		return Math.max(0, remainder);
	}

	public static String formatOneDecimal(float floatValue) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(floatValue);
	}

	public static boolean isInteger(String str) {
		if (null == str || "".equals(str)) {
			return false;
		}
		// The pattern allows zero or more digits, so "-" alone also returns true; only null and
		// the empty string are rejected earlier.
		return str.matches("^-?\\d*$");
	}
	
	public static boolean isWordString(String str) {
		// Letters, digits and underscore only, at least one character; a null str throws from
		// matcher.
		if(Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$").matcher(str).matches()) {
			return true;
		}
		
		return false;
	}
	
    //三阶贝塞尔曲线
    //        B(t) = (1-t)^3*P0 + 3*t(1-t)^2*P1 + 3*t^2*(1-t)*P2 + t^3*P3
    public static double getBezierValue(double scale, double P0, double P1, double P2, double P3)  
    {
    	// scale is the curve parameter t, meant to lie in 0..1; at 0 the result is P0 and at 1 it
    	// is P3.
    	double value = P0*(Math.pow((1-scale), 3)) + 3*P1*scale*(Math.pow((1-scale),2)) + 3*P2*(Math.pow(scale,2))*(1-scale) + P3*(Math.pow(scale,3));  
    	LogUtil.info("MathUtil", "MathUtil.getBezierValue bezier:"+value);
    	return value;
    }  
	
}
