// Flash black: the first image fades to black, then the second fades in from black.
void main(){
float t=clamp(time/max(duration,0.0001),0.0,1.0);
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
vec4 c=t<0.5?a*(1.0-t*2.0):b*(t*2.0-1.0);
gl_FragColor=vec4(c.rgb,1.0);
}
