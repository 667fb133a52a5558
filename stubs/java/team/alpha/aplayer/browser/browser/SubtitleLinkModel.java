// Stand-in for the outside player's model of a subtitle (not served here): its URL, language and
// file extension, Parcelable so that a list of them goes into the Intent that opens that player.
package team.alpha.aplayer.browser.browser;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleLinkModel implements Parcelable {

    private final String url;
    private final String language;
    private final String fileExt;

    public SubtitleLinkModel(String url, String language, String fileExt) {
        this.url = url;
        this.language = language;
        this.fileExt = fileExt;
    }

    protected SubtitleLinkModel(Parcel in) {
        this.url = in.readString();
        this.language = in.readString();
        this.fileExt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(language);
        dest.writeString(fileExt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubtitleLinkModel> CREATOR = new Creator<SubtitleLinkModel>() {
        @Override
        public SubtitleLinkModel createFromParcel(Parcel in) {
            return new SubtitleLinkModel(in);
        }

        @Override
        public SubtitleLinkModel[] newArray(int size) {
            return new SubtitleLinkModel[size];
        }
    };
}
