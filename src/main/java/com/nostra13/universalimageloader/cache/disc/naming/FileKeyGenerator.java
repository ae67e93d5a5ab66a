/*
 * Turns an image URI into a cache file name by cutting off everything from the first '?' onward,
 * and logs the input and, when there is no '?', the unchanged result.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public class FileKeyGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		System.out.println("初始生产路径: "+imageUri);
		// 去掉查询参数，只用路径部分作为文件名
		if(imageUri.contains("?")){
			// Example: "img/a.jpg?w=100" becomes "img/a.jpg"; wrapping it in a StringBuilder gives
			// back the same text.
			String str =imageUri.substring(0, imageUri.indexOf("?"));
			return String.valueOf(new StringBuilder(str));
		}else{
			System.out.println("返回生产路径: "+imageUri);
			return imageUri;
		}
	}
}
