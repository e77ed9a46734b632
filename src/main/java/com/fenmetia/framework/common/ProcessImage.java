/*
 * Resizes and recompresses images with the Thumbnailator library, either from file to file or from
 * a byte array into a stream, and computes sizes that keep the aspect ratio. The file form of
 * changeImageSizeAndQuality first writes an unscaled copy and measures it with getImageDimension,
 * which reads the width and height through an ImageIO reader chosen by file suffix. The byte form
 * measures a decoded BufferedImage instead.
 */
package com.fenmetia.framework.common;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessImage {

	private static final Logger _cat = LoggerFactory.getLogger(ProcessImage.class);
	
	public static ProcessImage getProcessImage(){
		return new ProcessImage();
	}
	
	/**
	 * Thumbnailator's size fits the image within width by height, keeping its aspect ratio, and
	 * writes JPEG; the method always returns true, and failures arrive as IOException.
	 */
	public boolean resizeImage(File inputFile,File outputFile,Dimension boundary) throws IOException{
	
		int width = (int)boundary.getWidth();
		int height = (int)boundary.getHeight();
		Thumbnails.of(inputFile).size(width,height).outputFormat("jpg").toFile(outputFile);
		return true;
	}
	
	@SuppressWarnings("unused")	
	private BufferedImage resizeImageF(BufferedImage originalImage,int type,Integer img_width,Integer img_height){
		BufferedImage resizedImage = new BufferedImage(img_width,img_height,type);
		Graphics2D g = resizedImage.createGraphics();
		g.drawImage(originalImage,0,0,img_width,img_height,null);
		g.dispose();
		return resizedImage;			
	}
	   
	/**
	 * Shrinks imgSize to fit boundary without ever enlarging it: 800x600 in 400x400 becomes
	 * 400x300, and 300x900 becomes 133x400 after integer division.
	 */
	public Dimension getScaledDimension(Dimension imgSize,Dimension boundary){
		int original_width = imgSize.width;
		int original_height = imgSize.height;
		int bound_width = boundary.width;
		int bound_height = boundary.height;
		int new_width = original_width;
		int new_height = original_height;	 
		if(original_width>bound_width){		
			new_width = bound_width;
			new_height = (new_width*original_height)/original_width;
		}	
		// Checked after the width step, so an image that is still too tall at the reduced width is
		// cut down again.
		if(new_height>bound_height){		
			new_height = bound_height;
			new_width = (new_height * original_width)/original_height;
		}
		return new Dimension(new_width,new_height);
	}
	
	private static Dimension getImageDimension(File imageFile) throws IOException {
		int pos = imageFile.getName().lastIndexOf(".");
		if(pos==-1){
			throw new IOException("No extension for file: " + imageFile.getAbsolutePath());
		}
		String suffix = imageFile.getName().substring(pos+1);
		// Tries each reader registered for the suffix in turn; a reader that fails is logged and
		// the next is tried, and the exception below comes only when none succeeds.
		Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
		while(iter.hasNext()){
			ImageReader reader = iter.next();
			ImageInputStream stream = null;
			try{
				stream = new FileImageInputStream(imageFile);
				reader.setInput(stream);
				int width = reader.getWidth(reader.getMinIndex());
				int height = reader.getHeight(reader.getMinIndex());
				return new Dimension(width,height);
			}catch(IOException e){
				_cat.warn("Error reading: " + imageFile.getAbsolutePath(),e);
			}finally{
				reader.dispose();
				if(stream!=null) stream.close();
			}
		}	 
		throw new IOException("Not a known image file: " + imageFile.getAbsolutePath());
	}
	
	public static void changeImageSizeAndQuality(File originalImage,File newImage,int longestSidePixel,double outputQuality) throws IOException{
		// Writes an unscaled copy only so its size can be measured; newImage is then overwritten
		// from the original.
		Thumbnails.of(originalImage).scale(1).toFile(newImage);
		Dimension newImageDimension = null;
		int height = 0;
		int width = 0;
		newImageDimension = getImageDimension(newImage);
		height = (int)newImageDimension.getHeight();
		width = (int)newImageDimension.getWidth();
		// Both sides must be strictly under longestSidePixel to keep the size, so with 1024 a
		// 1024x600 image is still scaled; a square image takes the width branch.
		if(height<longestSidePixel&&width<longestSidePixel){
			Thumbnails.of(originalImage).scale(1).outputQuality(outputQuality).toFile(newImage);
		}else{
			if(height>width)
				Thumbnails.of(originalImage).height(longestSidePixel).outputQuality(outputQuality).toFile(newImage);
			else
				Thumbnails.of(originalImage).width(longestSidePixel).outputQuality(outputQuality).toFile(newImage);
		}
	}
	
	public static void changeImageSizeAndQuality(byte[] inputBytes,ByteArrayOutputStream baos,int longestSidePixel,double outputQuality) throws IOException{
		InputStream in = new ByteArrayInputStream(inputBytes);
		BufferedImage buf = Thumbnails.of(in).scale(1).asBufferedImage();		
		int width = buf.getWidth();
		int height = buf.getHeight();
		// With longestSidePixel 1000, a 3000x2000 image gives ratio 3.0 and a size of 1000x666,
		// while 800x600 keeps its size; the output is always JPEG.
		if(height<longestSidePixel&&width<longestSidePixel){
			Thumbnails.of(buf).scale(1).outputQuality(outputQuality).outputFormat("jpg").toOutputStream(baos);
		}else{
			if(width>=height){
				double ratio = (double)width/longestSidePixel;
				width=longestSidePixel;
				height=(int)(height/ratio);
				Thumbnails.of(buf).size(width,height).outputQuality(outputQuality).outputFormat("jpg").toOutputStream(baos);
			}else{
				double ratio = (double)height/longestSidePixel;
				height=longestSidePixel;
				width=(int)(width/ratio);
				Thumbnails.of(buf).size(width,height).outputQuality(outputQuality).outputFormat("jpg").toOutputStream(baos);
			}
		}
	}
	
}
