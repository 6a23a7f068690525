/*
 * Kinds of sequence types: voidd and item, plus atomic and the specific node kinds.
 */
package de.fraunhofer.ipsi.xquery.enums;

public enum SequenceTypeEnum {
	voidd,  
	item,   // atomic or node type
	atomic,
	document,
	element,
	schema_element,
	attribute,
	schema_attribute,
	processing_instruction,
	comment,
	text,
	node; 
}
