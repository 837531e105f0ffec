/*
 * Map-matches a position fix onto a fixed polyline route. Each nearby segment is scored with a
 * Gaussian emission term and an exponential transition term. The constructor splits the route
 * points into consecutive segments. createEdgeTable projects each fix onto every segment on the
 * same floor, keeps candidates within five units, and passes them to searchMatchPoint, which
 * returns the one with the highest joint probability. The chosen segment index is kept in seq and
 * is the start point of the route-distance comparison on the next call, so fixes must be supplied
 * in travel order to one instance.
 */
package com.sc.arguide.utils;

import android.content.Context;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.sc.arguide.bean.DeviationPointPo;
import com.sc.arguide.bean.EdgeTablePo;
import com.sc.arguide.bean.segTablePo;

import java.util.ArrayList;
import java.util.List;

public class MapMatchingUtils {

    private Context mContext;
    /**
     * Ordered route vertices. Segment i runs from element i to element i+1, so n points give n-1
     * segments and fewer than two points give none.
     */
    private List<Point> linePoints = new ArrayList<>();     //路线中所有的地图点
    private final double DEFAULT_BETA = 5;                  //beta为指数分布标准差，当道路测量坐标与真实期望的坐标之间差值大于beta值时，将越来越高；
    private final double DEFAULT_SIGMA_Z = 4.07;            //该参数为gps conrdinate dispersion及 标准偏差;当DEFAULT_SIGMA_Z越大，denominator 会很快钟变小，towards big numbers ,
    private final double DEFAULT_MAX_ROUTE_DISTANCE = 5;    //该参数为定位点至边缘的最大距离

    private List<segTablePo> segTables = new ArrayList<>(); //点\\线段表
    /**
     * Segment index of the last match. The transition term of the next createEdgeTable call reads
     * it, and it is reset to 0 when the match has no valid segment.
     */
    private int seq = 0;                                    //加权联合概率中的最大概率点
    private double beta = DEFAULT_BETA;
    private double sigma_z = DEFAULT_SIGMA_Z;
    /**
     * Computed once at construction from sigma_z: 1 / (4.07 × √(2π)) ≈ 0.098. sigma_z enters the
     * score only through this factor; the exponent in createEdgeTable uses the raw rounded
     * distance.
     */
    private double gaussianNorm = DoubleUtils.div(1,DoubleUtils.mul(sigma_z,Math.sqrt(2 * Math.PI)));
    /**
     * With beta 5 this is 0.2, the largest possible transition factor, reached when the route
     * distance equals the straight-line distance.
     */
    private double invBeta = DoubleUtils.div(1,beta);


    /**
     * Segments are built at once from the given list, which is stored by reference, so the route
     * must be complete before construction.
     */
    public MapMatchingUtils(List<Point> linePoints,Context context){
        this.linePoints = linePoints;
        this.mContext = context;
        createSegTable();
    }

    /**
     * 构建点、线段属性表
     */
    public void createSegTable(){
        // The bound size()-1 stops at the second-to-last point, giving one segment per adjacent
        // pair; each call appends to segTables without clearing it.
        for(int i=0;i < linePoints.size()-1;i++){
            segTablePo po = new segTablePo();
            po.setSeg(i);
            po.setSource(linePoints.get(i));
            po.setTarget(linePoints.get(i+1));
            segTables.add(po);
        }
    }

    /**
     * 绘制点与线的网络拓扑：点的匹配边集、匹配主边
     * @param loc_p 为GPS定位设备所获取的定位点
     */
    public DeviationPointPo createEdgeTable(Point loc_p){
        List<EdgeTablePo> edgeTable = new ArrayList<>();
        for(int i=0;i < segTables.size();i++){
            //计算点至线的最短距离
            double x1 = segTables.get(i).getSource().getX();
            double y1 = segTables.get(i).getSource().getY();
            double x2 = segTables.get(i).getTarget().getX();
            double y2 = segTables.get(i).getTarget().getY();

            double x = loc_p.getX();
            double y = loc_p.getY();
            // l2 is the squared segment length and r the projection parameter. For segment
            // (0,0)-(10,0) and fix (4,3): l2 = 100, dot = 40, r = 0.4, so the foot point (px, py)
            // is (4,0). A zero-length segment makes r NaN, which carries through to the joint
            // probability.
            double l2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
            //定位点在线段方向上的投影长度与线段长度的乘积
            double dot = (x2 - x1) * (x - x1) + (y2 - y1) * (y - y1);
            double r = dot/l2;
            double px = x1 + (x2 - x1)*r;
            double py = y1 + r*(y2 - y1);
            //定位点与线段在同一楼层时，判断投影点的位置
            if(Double.compare(segTables.get(i).getSource().getZ(),segTables.get(i).getTarget().getZ()) == 0 && Double.compare(loc_p.getZ(),segTables.get(i).getSource().getZ()) == 0){
                // dot <= 0 means the foot point falls before the source, so the source vertex is
                // both the distance reference and the match point.
                if(dot <= 0){
                    // Math.round makes the distance a whole number, so 5.4 still passes the limit
                    // of 5 while 5.5 rounds to 6 and is dropped.
                    double distance2Line = Math.round(Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1))); //定位点距离线段起点的距离
                    if(Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == -1 || Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == 0){
                        // Emission term gaussianNorm · e^(−d²): d = 0 gives about 0.098, d = 1
                        // about 0.036 and d = 2 about 0.0018.
                        double gaussian = gaussianNorm * Math.exp(-Math.pow(distance2Line,2));  //交点p到邻平面上最临近的地图点P的高斯分布概率
                        // Compares the walking distance along the route from segment seq to the
                        // foot point with the straight line from segment seq's source to it. On a
                        // straight stretch both are equal, the difference is 0 and the factor is
                        // 0.2. px, py is the foot point even in the end-vertex cases.
                        double route_distance_abs = Math.abs(route_distance(seq, i, px, py) - great_circle_value(seq, px, py));
                        double trans_dist_by_edge = invBeta * Math.exp(-route_distance_abs);//p在边edge_index上的转移概率
                        double joint_prob = trans_dist_by_edge * gaussian;//交点p的边edge_index的联合概率
                        EdgeTablePo edgeModel = new EdgeTablePo();
                        edgeModel.setEdgeIndex(i);
                        edgeModel.setJoint_prob(joint_prob);
                        edgeModel.setDisToedge(distance2Line);
                        Point ps_web = new Point(x1,y1, SpatialReferences.getWebMercator());    //以Web墨卡托坐标系创建匹配点
                        edgeModel.setMatchPoint(ps_web);
                        edgeTable.add(edgeModel);
                    }
                }else if(Double.compare(dot,l2) == -1){
                    //定位点距离最邻近线的距离
                    double distance2Line = Math.round(Math.sqrt((x - px)*(x - px) + (y - py)*(y - py)));
                    if(Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == -1 || Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == 0){
                        double gaussian = gaussianNorm * Math.exp(-Math.pow(distance2Line,2));  //交点p到邻平面上最临近的地图点P的高斯分布概率
                        double route_distance_abs = Math.abs(route_distance(seq, i, px, py) - great_circle_value(seq, px, py));
                        double trans_dist_by_edge = invBeta * Math.exp(-route_distance_abs);//p在边edge_index上的转移概率
                        double joint_prob = trans_dist_by_edge * gaussian;//交点p的边edge_index的联合概率
                        EdgeTablePo edgeModel = new EdgeTablePo();
                        edgeModel.setEdgeIndex(i);
                        edgeModel.setJoint_prob(joint_prob);
                        edgeModel.setDisToedge(distance2Line);
                        Point ps_web = new Point(px, py,SpatialReferences.getWebMercator());    //以Web墨卡托坐标系创建匹配点
                        edgeModel.setMatchPoint(ps_web);
                        edgeTable.add(edgeModel);
                    }
                }else{
                    //定位点距离线段终点的距离
                    double distance2Line = Math.round(Math.sqrt((x - x2)*(x - x2) + (y - y2)*(y - y2)));
                    if(Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == -1 || Double.compare(distance2Line,DEFAULT_MAX_ROUTE_DISTANCE) == 0){
                        double gaussian = gaussianNorm * Math.exp(-Math.pow(distance2Line,2));  //交点p到邻平面上最临近的地图点P的高斯分布概率
                        double route_distance_abs = Math.abs(route_distance(seq, i, px, py) - great_circle_value(seq, px, py));
                        double trans_dist_by_edge = invBeta * Math.exp(-route_distance_abs);//p在边edge_index上的转移概率
                        double joint_prob = trans_dist_by_edge * gaussian;//交点p的边edge_index的联合概率
                        EdgeTablePo edgeModel = new EdgeTablePo();
                        edgeModel.setEdgeIndex(i);
                        edgeModel.setJoint_prob(joint_prob);
                        edgeModel.setDisToedge(distance2Line);
                        Point ps_web = new Point(x2, y2,SpatialReferences.getWebMercator());    //以Web墨卡托坐标系创建匹配点
                        edgeModel.setMatchPoint(ps_web);
                        edgeTable.add(edgeModel);
                    }
                }
            }
        }
        return searchMatchPoint(edgeTable,loc_p);
    }

    /**
     * 计算两点间的距离：由可承载的边集合|P|0,|PK-1|, p得
     * @param start_index 起始节点
     * @param end_index  结束节点
     */
    private double route_distance(int start_index,int end_index,double px,double py){
        double route_distance = 0;
        for(int index=start_index;index<end_index;index++){
            double x1 = segTables.get(index).getSource().getX();
            double y1 = segTables.get(index).getSource().getY();
            double x2 = segTables.get(index).getTarget().getX();
            double y2 = segTables.get(index).getTarget().getY();

            route_distance = route_distance + Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
        }
        route_distance = route_distance + Math.sqrt((px - segTables.get(end_index).getSource().getX())*(px - segTables.get(end_index).getSource().getX()) + (py - segTables.get(end_index).getSource().getY())*(py - segTables.get(end_index).getSource().getY()));
        return route_distance;
    }

    /**
     * 计算两点间的直线距离
     */
    private double great_circle_value(int start_index,double p_x,double p_y){
        double great_circle_value = Math.sqrt((p_x - segTables.get(start_index).getSource().getX()) * (p_x - segTables.get(start_index).getSource().getX()) + (p_y - segTables.get(start_index).getSource().getY()) * (p_y - segTables.get(start_index).getSource().getY()));

        return great_circle_value;
    }

    /**
     * 搜索投影点匹配
     * @param Loc_P 定位点信息
     */
    private DeviationPointPo searchMatchPoint(List<EdgeTablePo> mEdgeTable,Point Loc_P){
        DeviationPointPo deviationPointPo = new DeviationPointPo();
        deviationPointPo.setMatchPoint(Loc_P);
        deviationPointPo.setJoint_prob(0);
        for(int i=0;i<mEdgeTable.size();i++){
            // Double.compare ranks NaN above every number, so without this skip an entry from a
            // zero-length segment would always win.
            if(Double.isNaN(mEdgeTable.get(i).getJoint_prob())){
                continue;
            }else{
                if(Double.compare(mEdgeTable.get(i).getJoint_prob(),deviationPointPo.getJoint_prob()) == 1 || Double.compare(mEdgeTable.get(i).getJoint_prob(),deviationPointPo.getJoint_prob()) == 0){
                    deviationPointPo.setSeq(mEdgeTable.get(i).getEdgeIndex());
                    deviationPointPo.setMatchPoint(mEdgeTable.get(i).getMatchPoint());
                    deviationPointPo.setJoint_prob(mEdgeTable.get(i).getJoint_prob());
                }
            }
        }
        // Stores the winning segment for the next call's transition term; a negative seq falls
        // back to segment 0.
        if(deviationPointPo.getSeq() >= 0){
            seq = deviationPointPo.getSeq();
        }else{
            seq = 0;
        }
        return deviationPointPo;
    }

}
