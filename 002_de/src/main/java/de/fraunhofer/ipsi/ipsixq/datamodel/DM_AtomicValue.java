/*
 * Wraps one XPath atomic datatype value as a data model item and pairs it with its AtomicType,
 * looked up from the value's class. Casting builds a new wrapper around the converted value.
 * Equality, hashing and string form all come from the wrapped value, and booleanValue gives its
 * effective truth.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.Numeric;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Float;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

public class DM_AtomicValue extends DM_Item implements AtomicValue
{
	private final XDT_AnyAtomicType value;

	private final AtomicType type;

	protected DM_AtomicValue(final XDT_AnyAtomicType datatype)
	{
		// A null value is rejected here because the type lookup below, and every later method,
		// dereferences it.
		if( datatype == null )
			throw new IllegalArgumentException( "Datatype is null!" );

		value = datatype;
		type = AtomicType.getInstance( datatype.getClass() );
	}

	public XDT_AnyAtomicType value()
	{
		return value;
	}

	public QName typeName()
	{
		return type.getName();
	}

	public AtomicValue castas( final QName typeName )
			throws ClassCastException, XPathDTException
	{
		final AtomicType otherType = AtomicType
				.getInstance( typeName );
		// The target name is resolved to an AtomicType first, and the cast result is wrapped in a
		// fresh object, so this value is left unchanged.
		return new DM_AtomicValue( value.castas( otherType.getType() ) );
	}

	// Item-Methoden

	public boolean deepEquals( final Sequence other )
	{
		boolean result = false;
		if( (other instanceof AtomicValue) && equals( other ) )
		{
			result = true;
		}
		return result;
	}

	public boolean booleanValue()
	{
		// Starts true, and only the listed cases turn it false: boolean false, the empty string, a
		// Numeric equal to integer 0, or float or double NaN. For example, the string "0" stays
		// true.
		boolean result = true;
		final XDT_AnyAtomicType item = value();

		if( item instanceof XS_Boolean && ((XS_Boolean) item).booleanValue() == false )
		{
			result = false;
		}
		else if( item instanceof XS_String && ((XS_String) item).toString().equals( "" ) )
		{
			result = false;
		}
		else if( item instanceof Numeric && ((Numeric) item).equals( new XS_Integer( "0" ) ) )
		{
			result = false;
		}
		else if( item instanceof XS_Float && item.toString().equals( "NaN" ) )
		{
			result = false;
		}
		else if( item instanceof XS_Double && item.toString().equals( "NaN" ) )
		{
			result = false;
		}		

		return result;
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public boolean equals( Object o )
	{
		if( o instanceof AtomicValue )
		{
			return value.equals( ((AtomicValue) o).value() );
		}
		return value.equals( o );
	}

	@Override
	public Object clone()
	{
		return new DM_AtomicValue( value );
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
