package ads.source.media;

import com.adsurge.adn.I.n;
import com.adsurge.adn.q.u_2;

/**
 * 构建器选项的默认实现 - 忽略传入的参数并直接返回原构建器
 */
public abstract class TrackBuilder {

    /**
     * 默认实现：忽略选项参数
     * @param builder 构建器
     * @param option 选项参数
     * @return 原构建器
     */
    public static u_2.a_2 withOption(u_2.a_2 builder, n.b_2 option) {
        // The same builder instance comes back, with no copy made, so chained calls keep working
        // on the caller's builder.
        return builder;
    }

    /**
     * 默认实现：忽略索引参数
     * @param builder 构建器
     * @param index 索引参数
     * @return 原构建器
     */
    public static u_2.a_2 withIndex(u_2.a_2 builder, int index) {
        return builder;
    }

    /**
     * 默认实现：忽略标志位
     * @param builder 构建器
     * @param flag 标志值
     * @return 原构建器
     */
    public static u_2.a_2 withFlag(u_2.a_2 builder, boolean flag) {
        return builder;
    }
}
