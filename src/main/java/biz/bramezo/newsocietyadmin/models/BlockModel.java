package biz.bramezo.newsocietyadmin.models;

/**
 * A block of the society, for the block spinners.
 */
public class BlockModel {
    String blockNo;
    String blockName;

    public String getBlockNo() {
        return blockNo;
    }

    public void setBlockNo(String blockNo) {
        this.blockNo = blockNo;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

}
