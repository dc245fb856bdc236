/*
 * Gives the raster layout a fixed alignment code and a fixed direction code; their meaning is
 * defined by whatever reads LayoutRule.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

/**
 * 水平栅格布局规则
 *
 */
public class RightHorizontalRule implements LayoutRule {

    /**
     * 默认构造函数
     */
    public RightHorizontalRule() {
	super();
    }

    /**
     * 对齐方式 - 居右
     */
    @Override
    public int getAlignment() {
	return 11;
    }

    /**
     * 移动方向 - 横向
     */
    @Override
    public int getDirection() {
	return 1;
    }
}
