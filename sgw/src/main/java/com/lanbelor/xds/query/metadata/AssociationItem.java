package com.lanbelor.xds.query.metadata;

/**
 * Holds one association read from a query response; it may carry its submission set and one nested
 * association.
 */
public class AssociationItem {
	private String association_status = null;
	private String id = null;
	private String source = null;
	private String target = null;
	private String association_type = null;
	private SubmissionSetItem submission_set = null;
	private AssociationItem association = null;

	/**
	 * Constructor
	 * 
	 * @param association_status The association status
	 * @param id The id
	 * @param source The source id of document / submission
	 * @param target The target id of document / submission
	 * @param association_type The association type
	 */
	public AssociationItem(String association_status, String id, String source, String target, String association_type) {
		// Values go through the setters unchecked, so any argument may be null.
		setAssociationStatus(association_status);
		setId(id);
		setSource(source);
		setTarget(target);
		setAssociationType(association_type);
	}

	/**
	 * Gets the association status.
	 *
	 * @return the association satus
	 */
	public String getAssociationStatus() {
		return association_status;
	}

	/**
	 * Sets the association status.
	 *
	 * @param association_status the new association satus
	 */
	public void setAssociationStatus(String association_status) {
		this.association_status = association_status;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the source id of document / submission.
	 *
	 * @param source the new source id of document / submission
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Gets the source id of document / submission.
	 *
	 * @return the source id of document / submission
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Sets the target id of document / submission.
	 *
	 * @param target the new target id of document / submission
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Gets the target id of document / submission.
	 *
	 * @return the target id of document / submission
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Sets the association type.
	 *
	 * @param association_type the new association type
	 */
	public void setAssociationType(String association_type) {
		this.association_type = association_type;
	}

	/**
	 * Gets the association type.
	 *
	 * @return the association type
	 */
	public String getAssociationType() {
		return association_type;
	}

	/**
	 * Sets the submission set.
	 *
	 * @param ssi the new submission set
	 */
	public void setSubmissionSet(SubmissionSetItem ssi) {
		this.submission_set = ssi;
	}

	/**
	 * Gets the submission set.
	 *
	 * @return the submission set
	 */
	public SubmissionSetItem getSubmissionSet() {
		return submission_set;
	}

	/**
	 * Sets the association.
	 *
	 * @param association the new association
	 */
	public void setAssociationItem(AssociationItem association) {
		this.association = association;
	}

	/**
	 * Gets the association.
	 *
	 * @return the association
	 */
	public AssociationItem getAssociationItem() {
		return association;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The default output includes the nested association and the submission set.
		return this.toString(true);
	}

	/**
	 * Creates a representation of this Item.
	 *
	 * @param printSubSet Prints submission set if true.
	 * @return a string with all elements of this Item.
	 */
	public String toString(boolean printSubSet) {
		return this.toString(printSubSet, "");
	}
	
	/**
	 * Creates a representation of this Item.
	 *
	 * @param printSubSet Prints submission set if true.
	 * @param tab The intendation.
	 * @return a string with all elements of this Item.
	 */
	public String toString(boolean printSubSet, String tab) {
		StringBuffer buffer = new StringBuffer();
		
		// Every line is prefixed with tab, so nested items printed with an extra tab appear one
		// level deeper.
		buffer.append("\n" + tab + "--> Association <--");
		buffer.append("\n\t" + tab + "Status:                     " + this.getAssociationStatus());
		buffer.append("\n\t" + tab + "ID:                         " + this.getId());
		buffer.append("\n\t" + tab + "Source:                     " + this.getSource());
		buffer.append("\n\t" + tab + "Target:                     " + this.getTarget());
		buffer.append("\n\t" + tab + "AssociationType:            " + this.getAssociationType());
		
		// printSubSet gates both the nested association and the submission set, and it is passed
		// on to the nested association.
		if (this.getAssociationItem() != null && printSubSet) {
			// Printing follows the chain of nested associations, so the chain must end with a null
			// association.
			buffer.append("\n\n\t" + tab + "Association Association" + this.getAssociationItem().toString(printSubSet,tab + "\t"));
		}
		
		if (this.getSubmissionSet() != null && printSubSet) {
			buffer.append("\n\n\t" + tab + "Association SubmissionSet" + this.getSubmissionSet().toString(tab + "\t"));
		}
		
		return buffer.toString();
	}
}
