// Sketch: dark edges on white, from the luminance gradient of the neighbouring pixels.
float lum(vec2 uv){return dot(texture2D(hl_images[0],uv).rgb,vec3(0.299,0.587,0.114));}
void main(){
vec2 uv=hlf_texcoord;
vec2 d=1.0/max(hl_target_size,vec2(1.0));
float gx=lum(uv+vec2(d.x,0.0))-lum(uv-vec2(d.x,0.0));
float gy=lum(uv+vec2(0.0,d.y))-lum(uv-vec2(0.0,d.y));
float e=1.0-clamp(length(vec2(gx,gy))*4.0,0.0,1.0);
gl_FragColor=vec4(vec3(e),texture2D(hl_images[0],uv).a);
}
