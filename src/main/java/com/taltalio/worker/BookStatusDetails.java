/*
 * Holds one book issue record as fourteen strings that can cross Android component boundaries as a
 * Parcelable. The fields include titlename, accno, the issue, due and return dates, and the fine
 * amounts. Values are stored exactly as given, and flags such as isreturn or islost are kept as
 * text rather than booleans. The setters fill an empty object field by field, while the Parcel
 * constructor and CREATOR rebuild a copy on the receiving side.
 */
package com.taltalio.worker;

import android.os.Parcel;
import android.os.Parcelable;

public class BookStatusDetails implements Parcelable {

    String isreissue;
    String issuedate;
    String issueno;
    String materialtype;
    String titlename;
    String accno;
    String duedate;
    String returneddate;
    String isreturn;
    String iswave;
    String late;
    String fine;
    String lostfine;
    String islost;

    public void setisreissue(String isreissue) {
        this.isreissue = isreissue;
    }

    public void setissueno(String issueno) {
        this.issueno = issueno;
    }

    public void setissuedate(String issuedate) {
        this.issuedate = issuedate;
    }

    public void setmaterialtype(String materialtype) {
        this.materialtype = materialtype;
    }

    public void settitlename(String titlename) {
        this.titlename = titlename;
    }

    public void setaccno(String accno) {
        this.accno = accno;
    }

    public void setduedate(String duedate) {
        this.duedate = duedate;
    }

    public void setreturneddate(String returneddate) {
        this.returneddate = returneddate;
    }

    public void setisreturn(String isreturn) {
        this.isreturn = isreturn;
    }

    public void setiswave(String iswave) {
        this.iswave = iswave;
    }

    public void setlate(String late) {
        this.late = late;
    }

    public void setfine(String fine) {
        this.fine = fine;
    }

    public void setlostfine(String lostfine) {
        this.lostfine = lostfine;
    }

    public void setislost(String islost) {
        this.islost = islost;
    }

    /**
     * Used when a record is built field by field through the setters; all fields start as null.
     */
    public BookStatusDetails() {

    }

    /**
     * Rebuilds a record written by writeToParcel and is reached through CREATOR.
     */
    public BookStatusDetails(Parcel in) {
        readFromParcel(in);
    }

    public String getisreissue() {
        return isreissue;
    }

    public String getissuedate() {
        return issuedate;
    }

    public String getissueno() {
        return issueno;
    }

    public String getmaterialtype() {
        return materialtype;
    }

    public String gettitlename() {
        return titlename;
    }

    public String getaccno() {
        return accno;
    }

    public String getduedate() {
        return duedate;
    }

    public String getreturneddate() {
        return returneddate;
    }

    public String getisreturn() {
        return isreturn;
    }

    public String getiswave() {
        return iswave;
    }

    public String getlate() {
        return late;
    }

    public String getfine() {
        return fine;
    }

    public String getlostfine() {
        return lostfine;
    }

    public String getislost() {
        return islost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format and differs from the declaration order: issueno
        // comes before isreissue, and islost before lostfine. readFromParcel must read the same
        // sequence, or values shift into the wrong fields. writeString accepts null, so unset
        // fields arrive as null.
        dest.writeString(issueno);
        dest.writeString(isreissue);
        dest.writeString(issuedate);
        dest.writeString(materialtype);
        dest.writeString(titlename);
        dest.writeString(accno);
        dest.writeString(duedate);
        dest.writeString(returneddate);
        dest.writeString(isreturn);
        dest.writeString(iswave);
        dest.writeString(late);
        dest.writeString(fine);
        dest.writeString(islost);
        dest.writeString(lostfine);
    }

    /**
     * Mirrors writeToParcel position by position, so a new field must be added at the same place
     * in both methods.
     */
    private void readFromParcel(Parcel in) {
        issueno = in.readString();
        isreissue = in.readString();
        issuedate = in.readString();
        materialtype = in.readString();
        titlename = in.readString();
        accno = in.readString();
        duedate = in.readString();
        returneddate = in.readString();
        isreturn = in.readString();
        iswave = in.readString();
        late = in.readString();
        fine = in.readString();
        islost = in.readString();
        lostfine = in.readString();


    }

    /**
     * A raw Creator that Parcel uses to build records and arrays; newArray returns null-filled
     * slots of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BookStatusDetails createFromParcel(Parcel in) {
            return new BookStatusDetails(in);
        }

        @Override
        public BookStatusDetails[] newArray(int size) {
            return new BookStatusDetails[size];
        }
    };
}
