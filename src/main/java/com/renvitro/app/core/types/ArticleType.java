/*
 * A Parcelable article record. It stores an id, a visit count and six text fields, has getters and
 * setters, and is passed between components. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order and with the same types, since a Parcel has no field names.
 */
package com.renvitro.app.core.types;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleType implements IEasyType,Parcelable {
	
	/**
	 * The text fields start as "", so an object from the no-argument constructor returns empty
	 * strings, not null.
	 */
	private String articleId="";
	 private String title="";
	 private String wtime="";
	 private String titleImage="";
	 private String content="";
	 private String indeximage="";
	 private int visitCount;
	 
	 public ArticleType(){
	 
	 }
	 

	public ArticleType(String aid,int visitcount,String title,String wtime,String ti,String cont , String indexImages){
		this.articleId=aid;
		this.visitCount=visitcount;
		this.title=title;
		this.wtime =wtime;
		this.titleImage=ti;
		this.content =cont;
		this.indeximage = indexImages;
	 }
	

	public String getIndeximage() {
		return indeximage;
	}
	public void setIndeximage(String indeximage) {
		this.indeximage = indeximage;
	}
	/**
	 * Returns the same CREATOR that the Android framework uses to rebuild instances.
	 */
	public static Creator<ArticleType> getCreator() {
		return CREATOR;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The int visitCount comes second. Any new field must be added at the same position here
		// and in the Parcel constructor.
		out.writeString(articleId); 
		out.writeInt(visitCount);
		out.writeString(title);  
		out.writeString(wtime);  
		out.writeString(titleImage);  
		out.writeString(content);  
		out.writeString(indeximage);  
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	
	 public static final Parcelable.Creator<ArticleType> CREATOR = new Parcelable.Creator<ArticleType>() {  
  
		 
	        public ArticleType createFromParcel(Parcel in) {      
	            return new ArticleType(in);  
	        }  
	  
	        public ArticleType[] newArray(int size) {    
	            return new ArticleType[size];  
	        }    
	    };  
	    
	    
	    // Fields are read in the same order writeToParcel writes them
	    private ArticleType(Parcel in) {  
	    	// Reads must mirror writeToParcel exactly; a mismatch shifts every later field.
	    	articleId =in.readString();
            visitCount=in.readInt();
            title = in.readString();
            wtime=in.readString();
            titleImage = in.readString();
            content = in.readString();  
            indeximage = in.readString();
	    }
	    
	    
	    
	  public int getVisitCount() {
			return visitCount;
		}
		public void setVisitCount(int visitCount) {
			this.visitCount = visitCount;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getWtime() {
			return wtime;
		}
		public void setWtime(String wtime) {
			this.wtime = wtime;
		}
		public String getTitleImage() {
			return titleImage;
		}
		public void setTitleImage(String titleImage) {
			this.titleImage = titleImage;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getArticleId() {
			return articleId;
		}
		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}
		
}
