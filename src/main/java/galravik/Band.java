package galravik;

/**
 * A band or sequence of levels, described by a comment with head BAND or SEQ and a flag that its levels carry
 */
public class Band {

	private Comment comment;

	Band(Comment comment) {this.comment = comment;}

	public Comment comment(){return comment;}
}
