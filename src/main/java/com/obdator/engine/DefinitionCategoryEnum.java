package com.obdator.engine;

/**
 * The CAT_ID of a definition. A value without a category of its own is UNKNOWN.
 */
public enum DefinitionCategoryEnum
{
    UNKNOWN(0),
    MALWARE(1),
    POTENTIALLY_UNWANTED(2);

    private final int m_value;

    DefinitionCategoryEnum(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    public static DefinitionCategoryEnum fromValue(int value)
    {
        for (DefinitionCategoryEnum category : values())
        {
            if (category.m_value == value)
            {
                return category;
            }
        }
        return UNKNOWN;
    }
}
