/*
 * Mutable holder pairing an int img and a String img2 with a words string and a list of DataBean
 * entries, each of which couples an int grade with a selWords string. It has no logic beyond
 * getters and setters.
 */
package cn.selmedor.eyefocus.bean;

import java.util.List;

public class ColorBlindness2bean {

	/**
	 * Stays null until setAllWords is called; the getter returns this same list object, so changes
	 * made through it are visible here.
	 */
	private List<DataBean> allWords;
	private int img;
	private String img2;
	private String words;

	public List<DataBean> getAllWords() {
		return allWords;
	}

	public int getImg() {
		return img;
	}

	public String getImg2() {
		return img2;
	}

	public String getWords() {
		return words;
	}

	public void setAllWords(List<DataBean> allWords) {
		this.allWords = allWords;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public static class DataBean {
		private int grade;
		private String selWords;

		/**
		 * The only constructor, so every entry is created with both grade and selWords supplied
		 * together.
		 */
		public DataBean(int grade, String selWords) {
			this.grade = grade;
			this.selWords = selWords;
		}

		public int getGrade() {
			return grade;
		}

		public String getSelWords() {
			return selWords;
		}

		public void setGrade(int grade) {
			this.grade = grade;
		}

		public void setSelWords(String selWords) {
			this.selWords = selWords;
		}
	}
}
