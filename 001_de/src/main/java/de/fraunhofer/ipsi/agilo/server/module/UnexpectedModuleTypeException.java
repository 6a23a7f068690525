package de.fraunhofer.ipsi.agilo.server.module;

public class UnexpectedModuleTypeException extends Exception {

    /**
     * @param exceptedTypeName The expected type - a string representation
     * @param returnedTypeName The actual type - a string representation
     */
    public UnexpectedModuleTypeException(String exceptedTypeName, String returnedTypeName) {
        // Both names go only into the message text, for example "Module of type A was expected,
        // but an instance of type B was returned."
        super("Module of type " + exceptedTypeName + " was expected, " 
                + "but an instance of type " + returnedTypeName + " was returned.");
    }
}
