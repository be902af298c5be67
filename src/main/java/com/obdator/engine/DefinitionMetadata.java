package com.obdator.engine;

/**
 * What a matching definition tells about the malware it describes.
 */
public class DefinitionMetadata
{
    private final String m_spyName;
    private final DefinitionCategoryEnum m_category;
    private final int m_definitionId;

    public DefinitionMetadata(String spyName, DefinitionCategoryEnum category, int definitionId)
    {
        m_spyName = spyName;
        m_category = category;
        m_definitionId = definitionId;
    }

    public String getSpyName()
    {
        return m_spyName;
    }

    public DefinitionCategoryEnum getCategory()
    {
        return m_category;
    }

    public int getDefinitionId()
    {
        return m_definitionId;
    }
}
