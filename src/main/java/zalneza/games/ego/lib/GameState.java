/*
 * Carries a board's width and height, a flag byte, a score, a move index and a text label, and
 * lets Android copy them through a Parcel. CREATOR's createFromParcel hands the parcel to the
 * Parcel constructor, which reads back what writeToParcel wrote.
 */
package zalneza.games.ego.lib;

import android.os.Parcel;
import android.os.Parcelable;

public final class GameState implements Parcelable {
	public static final Creator<GameState> CREATOR = new Creator<GameState>() {
		@Override public GameState createFromParcel(Parcel parcel) {
            return createGameState(parcel);
        }

		@Override public GameState[] newArray(int size) {
            return createGameStateArray(size);
        }

		public GameState createGameState(Parcel parcel) {
            return new GameState(parcel);
        }

		public GameState[] createGameStateArray(int size) {
            return new GameState[size];
        }
	};

	public int width;
	public int height;
	public byte flags;
	public double score;
	public int moveIndex;
	public String label = "";

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeByte(this.flags);
		parcel.writeDouble(score);
		parcel.writeInt(moveIndex);
		parcel.writeString(label);
	}

	public GameState() {}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (int, int, byte, double,
	 * int, string), so a field added to one method must go at the same position in the other.
	 */
	public GameState(Parcel parcel) {
		width = parcel.readInt();
		height = parcel.readInt();
		flags = parcel.readByte();
		score = parcel.readDouble();
		moveIndex = parcel.readInt();
		label = parcel.readString();
	}
}
