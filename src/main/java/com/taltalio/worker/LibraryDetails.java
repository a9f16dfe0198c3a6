/*
 * An immutable record of eleven book fields that passes between components as a Parcelable.
 * writeToParcel packs the fields into one string array in constructor order, and CREATOR unpacks
 * that array by index, so the two orders must stay the same.
 */
package com.taltalio.worker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book of the library list; LibraryList gets them as the extra "data".
 */
public class LibraryDetails implements Parcelable {

	/**
	 * All text, including year and number of copies, kept exactly as supplied; none is parsed.
	 */
	private final String title, author, edition, publisher, year, stockType, volume, noOfCopies, status,
			subject, library;

	public LibraryDetails(String title, String author, String edition, String publisher, String year,
			String stockType, String volume, String noOfCopies, String status, String subject, String library) {
		this.title = title;
		this.author = author;
		this.edition = edition;
		this.publisher = publisher;
		this.year = year;
		this.stockType = stockType;
		this.volume = volume;
		this.noOfCopies = noOfCopies;
		this.status = status;
		this.subject = subject;
		this.library = library;
	}

	public String getTitle() { return title; }

	public String getAuthor() { return author; }

	public String getEdition() { return edition; }

	public String getPublisher() { return publisher; }

	public String getYear() { return year; }

	public String getStockType() { return stockType; }

	public String getVolume() { return volume; }

	public String getNoOfCopies() { return noOfCopies; }

	public String getStatus() { return status; }

	public String getSubject() { return subject; }

	public String getLibrary() { return library; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A single array carries all eleven fields in constructor order.
		dest.writeStringArray(new String[] { title, author, edition, publisher, year, stockType, volume,
				noOfCopies, status, subject, library });
	}

	public static final Parcelable.Creator<LibraryDetails> CREATOR = new Parcelable.Creator<LibraryDetails>() {
		@Override
		public LibraryDetails createFromParcel(Parcel in) {
			// Indexes 0 to 10 must mirror the order in writeToParcel; reordering either side
			// silently swaps fields.
			String[] f = in.createStringArray();
			return new LibraryDetails(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
		}

		@Override
		public LibraryDetails[] newArray(int size) {
			// The platform fills the null elements.
			return new LibraryDetails[size];
		}
	};
}
