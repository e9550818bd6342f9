// Slide left to right: the second image moves in from the left and pushes the first out.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec2 uv=hlf_texcoord;
if(uv.x<t){
gl_FragColor=texture2D(hl_images[1],vec2(uv.x-t+1.0,uv.y));
}else{
gl_FragColor=texture2D(hl_images[0],vec2(uv.x-t,uv.y));
}
}
