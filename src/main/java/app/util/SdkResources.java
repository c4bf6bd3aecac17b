/*
 * Supplies localized text and images for the SDK's UI, based on the language code stored under the
 * "popsdklang" preference. getMessage maps a numeric message type to a string in Russian, Chinese,
 * Arabic or English. updateRewardButton picks a language-specific drawable for a reward button.
 * Any unmatched language falls back to English text and the unsuffixed drawables. The class also
 * holds a process-wide font asset path that callers may replace.
 */
package app.util;

import android.content.Context;
import android.widget.Button;

import com.c.sdk.R;

public class SdkResources {
	
	/**
	 * Static and mutable: setFontPath changes the path returned to every later caller.
	 */
	private static String fontPath = "fonts/ITCAVANTGARDESTD-DEMI.OTF";
	
	public static String getFontPath() {
		return fontPath;
	}

	public static void setFontPath(String fontPath) {
		SdkResources.fontPath = fontPath;
	}

	/**
	 * Types 1 to 12 have a message. Russian is chosen whenever the language is "ru", but Chinese
	 * and Arabic only when sdk2msg is true. For example, lang "zh" with sdk2msg false and type 1
	 * returns "network anomaly". A null language also falls to English, since equals is called on
	 * the literal.
	 */
	public static String getMessage(Context context,int type,boolean sdk2msg) {
		String lang = PrefsUtil.getString(context, "popsdklang");
		if("ru".equals(lang)) {
			if(type == 1)
				return "ошибка сети";
			if(type == 2)
				return "введи правильный адрес электронной почты";
			if(type == 3)
				return "введи правильный пароль";
			if(type == 4)
				return "Успешное";
			if(type == 5)
				return "запрос не удался!";
			if(type == 6)
				return "Необходим подходящий браузер";
			if(type == 7)
				return "не скачено";
			if(type == 8)
				return "скачено";
			if(type == 9)
				return "Ожидание...";
			if(type == 10)
				return "повторный пароль должен совпадать с введённым выше";
			if(type == 11)
				return "пароль не может быть короче 6 символов";
			if(type == 12)
				return "введи правильный код подтверждения";
		} else if("zh".equals(lang)&&sdk2msg) {
			if(type == 1)
				return "网络异常";
			if(type == 2)
				return "请输入格式正确邮件地址";
			if(type == 3)
				return "请输入格式正确的密码";
			if(type == 4)
				return "成功";
			if(type == 5)
				return "请求失败!";
			if(type == 6)
				return "没有合适的浏览器";
			if(type == 7)
				return "未下载";
			if(type == 8)
				return "已下载";
			if(type == 9)
				return "请稍等...";
			if(type == 10)
				return "确认密码跟密码 一致";
			if(type == 11)
				return "密码不能少于6个字符";	
			if(type == 12)
				return "验证码不能为空";
		} else if("ar".equals(lang)&&sdk2msg) {
			if(type == 1)
				return "خطأ في الشبكة";
			if(type == 2)
				return "يرجى إدخال عنوان البريد الإلكتروني الصحيح";
			if(type == 3)
				return "قم بإدخال كلمة المرور الصحيحة";
			if(type == 4)
				return "نجاح";
			if(type == 5)
				return "فشل الطلب";
			if(type == 6)
				return "لا يوجد متصفح مناسب مثبت";
			if(type == 7)
				return "فشل التحميل";
			if(type == 8)
				return "تم التحميل";
			if(type == 9)
				return "انتظار";
			if(type == 10)
				return "يجب أن تطابق كلمة المرور المعادة كلمة المرور أعلاه";
			if(type == 11)
				return "لا يمكن أن تقل كلمة المرور عن 6 أحرف";
			if(type == 12)
				return "يرجى إدخال رمز التحقق الصحيح";
		} else {
			if(type == 1)
				return "network anomaly";
			if(type == 2)
				return "please input right email address";
			if(type == 3)
				return "please input right password";
			if(type == 4)
				return "success";
			if(type == 5)
				return "request fail!";
			if(type == 6)
				return "No suitable browser installed";
			if(type == 7)
				return "not download";
			if(type == 8)
				return "downloaded";
			if(type == 9)
				return "Waiting...";
		    if(type == 10)
			    return "The retyped password must match the one you typed above";
	        if(type == 11)
		        return "Password cannot be less than 6 characters";
	        if(type == 12)
		        return "please input right verification Code";
		}
		// Reached for an unknown type in every language, including Russian, whose branch has no
		// fallback to English.
		return null;
	}

	/**
	 * With isLike true, type 2 or 3 shows the check image and type 1 the liked image. With isLike
	 * false, type 2 shows share_2 and type 3 shows invite. Any other combination, such as isLike
	 * false with type 1, returns without touching the button, so resid 0 is never applied.
	 */
	public static void updateRewardButton(Context context,Button button,boolean isLike,int type) {
		String lang = PrefsUtil.getString(context, "popsdklang");
		int resid = 0;
		if(isLike) {
			if(type == 2||type == 3) {
		        if("zh".equals(lang)) {
		            resid = R.drawable.check_cn;
		        } else if("ru".equals(lang)) {
			        resid = R.drawable.check_ru;
	            } else if("ar".equals(lang)) {
	    	        resid = R.drawable.check_ar;
			    } else {
		            resid = R.drawable.check;
			    }
			} else if(type == 1) {
		        if("zh".equals(lang)) {
		            resid = R.drawable.liked_cn;
		        } else if("ru".equals(lang)) {
			        resid = R.drawable.liked_ru;
	            } else if("ar".equals(lang)) {
	    	        resid = R.drawable.liked_ar;
			    } else {
		            resid = R.drawable.liked;
			    }
			} else {
				return;
			}
		} else {
			if(type == 2) {
		        if("zh".equals(lang)) {
		            resid = R.drawable.share_2_cn;
		        } else if("ru".equals(lang)) {
			        resid = R.drawable.share_2_ru;
	            } else if("ar".equals(lang)) {
	    	        resid = R.drawable.share_2_ar;
			    } else {
		            resid = R.drawable.share_2;
			    }
			} else if(type == 3) {
		        if("zh".equals(lang)) {
		            resid = R.drawable.invite_cn;
		        } else if("ru".equals(lang)) {
			        resid = R.drawable.invite_ru;
	            } else if("ar".equals(lang)) {
	    	        resid = R.drawable.invite_ar;
			    } else {
		            resid = R.drawable.invite;
			    }
			} else {
		        return;
			}
		}
		button.setBackgroundResource(resid);
	}
	
}
